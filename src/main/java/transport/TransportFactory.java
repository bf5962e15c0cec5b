/*
 * Builds an event handler from a name, payload class, encoder and transformer.
 */
package transport;

public interface TransportFactory {

  EventHandler createTransport(
      String name,
      Class supportedPayloadTypeClass,
      PayloadEncoder payloadEncoder,
      Transformer transformer);
}
