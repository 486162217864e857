package app.serializer;

import com.azure.core.util.serializer.JacksonAdapter;
import com.azure.core.util.serializer.SerializerAdapter;
import com.azure.core.util.serializer.c_2;

import logging.ClassLogger;

/**
 * Holds one shared serializer adapter, fixed when the instance is built.
 */
public final class JacksonSerializer implements c_2 {
  public static final ClassLogger logger = new ClassLogger(JacksonSerializer.class);

  public final SerializerAdapter adapter = JacksonAdapter.d();
}
