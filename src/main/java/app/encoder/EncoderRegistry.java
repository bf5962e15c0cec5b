/*
 * Pairs a class with an Encoder; returns a registry, allowing chained calls.
 */
package app.encoder;

import encoders.Encoder;

public interface EncoderRegistry {
  EncoderRegistry registerEncoder(Class<?> cls, Encoder encoder);
}
