/*
 * Holds the per-class encoder registry used to build JSON serializers. A class maps either to a
 * full TypeEncoder or to a simple ValueEncoder. Registering a class in one map removes it from the
 * other, so each class has at most one entry. Strings, booleans and dates are registered as simple
 * encoders up front. A type with no encoder falls to a default that throws EncodingException
 * naming its class.
 */
package json;

import app.storage.EncodingException;
import app.storage.JsonValueWriter;
import app.storage.Serializer;
import app.storage.TypeEncoder;
import app.storage.ValueEncoder;
import app.storage.ValueWriter;
import config.Configurable;
import config.Configurator;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoder implements Configurable {

	private static final TypeEncoder fallbackEncoder = (value, writer) -> throwNoEncoder((Object)value, (ValueWriter)writer);
	private static final ValueEncoder stringEncoder = (value, writer) -> encodeString((String)value, (JsonValueWriter)writer);
	private static final ValueEncoder booleanEncoder = (value, writer) -> encodeBoolean((Boolean)value, (JsonValueWriter)writer);
	private static final IsoDateEncoder dateEncoder = new IsoDateEncoder();
	
	private final Map encoders = new HashMap();
	private final Map simpleEncoders = new HashMap();
	private TypeEncoder defaultEncoder = fallbackEncoder;
	private boolean indent = false;
	
	public JsonEncoder() {
		registerSimpleEncoder(String.class, stringEncoder);
		registerSimpleEncoder(Boolean.class, booleanEncoder);
		registerSimpleEncoder(Date.class, dateEncoder);
	}
	
	private static void throwNoEncoder(Object value, ValueWriter writer) {
		throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
	}

	private static void encodeString(String string, JsonValueWriter writer) throws IOException {
		writer.writeString(string);
	}

	private static void encodeBoolean(Boolean bool, JsonValueWriter writer) throws IOException {
		writer.writeBoolean(bool);
	}
	
	public Serializer createSerializer() {
		return new Serializer() {
			@Override
			public String serialize(Object value) {
				StringWriter stringWriter = new StringWriter();
				try {
					// Any IOException is dropped, and the text written so far is returned.
					serialize(value, stringWriter);
				} catch (IOException e) {
				}
				return stringWriter.toString();
			}

			@Override
			public void serialize(Object value, Writer writer) throws IOException {
				// This is built on each call from the encoder's fields at that moment, so later
				// setIndent or register calls also affect serializers already handed out.
				JsonWriter jsonWriter = new JsonWriter(
						writer, encoders, simpleEncoders, defaultEncoder, indent);
				jsonWriter.writeValue(value, false);
				jsonWriter.flush();
			}
		};
	}

	public JsonEncoder configure(Configurator configurator) {
		configurator.configure(this);
		return this;
	}

	public JsonEncoder setIndent(boolean indent) {
		this.indent = indent;
		return this;
	}
	
	@Override
	public JsonEncoder registerEncoder(Class clazz, TypeEncoder encoder) {
		encoders.put(clazz, encoder);
		// Keeps the class out of simpleEncoders, so only this encoder applies to it.
		simpleEncoders.remove(clazz);
		return this;
	}
	
	public JsonEncoder registerSimpleEncoder(Class clazz, ValueEncoder encoder) {
		simpleEncoders.put(clazz, encoder);
		encoders.remove(clazz);
		return this;
	}
	
	private final static class IsoDateEncoder implements ValueEncoder {
		
		private static final DateFormat formatter;
		
		static {
			// Dates are formatted in UTC with milliseconds and a literal Z suffix. This single
			// formatter is shared by every JsonEncoder.
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		public void encode(Object obj, Object out) throws IOException {
			encode((Date)obj, (JsonValueWriter)out);
		}

		public void encode(Date date, JsonValueWriter writer) throws IOException {
			writer.writeString(formatter.format(date));
		}
		
	}

}
