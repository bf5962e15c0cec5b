/*
 * Callback that receives an EncoderRegistry to add encoders to.
 */
package app.encoder;

public interface EncoderConfigurator {
  void configure(EncoderRegistry encoderRegistry);
}
