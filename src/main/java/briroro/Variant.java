/*
 * A Gson JsonElement that holds one primitive value: a Number, a String, a Boolean, or a Character
 * stored as a string. It converts between these types, and its equality compares numbers by value,
 * so Variant(2) equals Variant(2.0) and both hash alike.
 */
package briroro;

import java.math.BigDecimal;
import java.math.BigInteger;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

public final class Variant extends JsonElement {
  /**
   * Only values that are neither Number nor String are checked against this list. Those are boxed
   * objects, which no primitive class can match, and Character never reaches the loop, so Boolean
   * is the case this list admits.
   */
  public static final Class<?>[] numberTypes = { int.class, long.class, short.class, float.class, double.class, byte.class, boolean.class, char.class, Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class };

  public Object value;

  public Variant(Boolean bool) {
    setValue(bool);
  }

  public Variant(Number number) {
    setValue(number);
  }

  public Variant(Object variant_value) {
    setValue(variant_value);
  }

  public Variant(String string) {
    setValue(string);
  }

  private void setValue(Object variant_value) {
    Object processed_value;

    // Characters are stored as one-character strings
    if(variant_value instanceof Character) {
      processed_value = String.valueOf(((Character)variant_value).charValue());
    }
    else {
      boolean is_supported_type;
      if(variant_value instanceof Number || variant_value instanceof String)
        is_supported_type = true;
      else {
        is_supported_type = false;

        Class<?> value_type = variant_value.getClass();
        for(Class<?> number_type : numberTypes)
          if(number_type.isAssignableFrom(value_type)) {
            is_supported_type = true;
            break;
          }
      }

      // Any other type, such as a List, fails this check and nothing is stored.
      $Gson$Preconditions.checkArgument(is_supported_type);
      processed_value = variant_value;
    }

    value = processed_value;
  }

  public static boolean isIntegral(Variant variant) {
    Object value = variant.value;
    if(value instanceof Number) {
      Number number = (Number)value;
      // BigDecimal, Double and Float are not integral, so they compare as doubles; a whole one
      // hashes as its long value, like the integral number it equals.
      return number instanceof BigInteger || number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }
    return false;
  }

  @Override
  public final Number getAsNumber() {
    Object value = this.value;
    // A String is wrapped in Gson's LazilyParsedNumber, so Variant("12").getAsNumber() gives a
    // number whose intValue is 12, parsed only when read.
    return value instanceof String ? new LazilyParsedNumber((String)value) : (Number)value;
  }

  @Override
  public final String getAsString() {
    String string;
    Object value = this.value;
    if(value instanceof Number)
      string = getAsNumber().toString();
    else if(value instanceof Boolean)
      string = ((Boolean)value).toString();
    else
      string = (String)value;
    return string;
  }

  @Override
  public final double getAsDouble() {
    if(value instanceof Number)
      return getAsNumber().doubleValue();
    // Non-numbers go through their string form. A String "1.5" parses to 1.5, while a Boolean
    // gives "true", which Double.parseDouble rejects with NumberFormatException.
    return Double.parseDouble(getAsString());
  }

  @Override
  public final long getAsLong() {
    if(value instanceof Number)
      return getAsNumber().longValue();
    return Long.parseLong(getAsString());
  }

  @Override
  public final int getAsInt() {
    if(value instanceof Number)
      return getAsNumber().intValue();
    return Integer.parseInt(getAsString());
  }

  @Override
  public final BigDecimal getAsBigDecimal() {
    BigDecimal number;
    Object value = this.value;
    if(value instanceof BigDecimal)
      number = (BigDecimal)value;
    else
      number = new BigDecimal(value.toString());
    return number;
  }

  @Override
  public final boolean getAsBoolean() {
    Object value = this.value;
    if (value instanceof Boolean)
      return (Boolean) value;
    else {
      // Boolean.parseBoolean ignores case and gives false for any other text, so "TRUE" is true
      // and "yes" is false.
      return Boolean.parseBoolean(getAsString());
    }
  }

  @Override
  public final int hashCode() {
    if(value == null)
      return 31;

    long hash;
    if(isIntegral(this))
      hash = getAsNumber().longValue();
    else {
      Object value = this.value;
      if(value instanceof Number)
        hash = getAsNumber().doubleValue() == getAsNumber().longValue() ? getAsNumber().longValue() : Double.doubleToLongBits(getAsNumber().doubleValue());
      else
        return value.hashCode();
    }
    // Folds the 64-bit hash into 32 bits the way Long.hashCode does, so a small long such as 5
    // hashes to 5.
    return (int)(hash ^ (hash >>> 32));
  }

  @Override
  public final boolean equals(Object o) {
    if(this == o)
      return true;

    // The class must match exactly, so a Variant never equals another JsonElement subclass, even
    // one with the same value.
    if(o != null && Variant.class == o.getClass()) {
      Variant other = (Variant)o;
      if(value == null)
        return other.value == null;

      if(isIntegral(this) && isIntegral(other)) {
        long value1 = getAsNumber().longValue();
        long value2 = other.getAsNumber().longValue();
        return value1 == value2;
      }

      if(value instanceof Number && other.value instanceof Number) {
        double thisValue = getAsNumber().doubleValue();
        double otherValue = other.getAsNumber().doubleValue();
        // NaN is made equal to NaN here, which plain == would not do, so equals stays reflexive
        // for NaN values.
        return thisValue == otherValue || Double.isNaN(thisValue) && Double.isNaN(otherValue);
      }
      else
        return value.equals(other.value);
    }
    return false;
  }

  @Override
  public final Variant deepCopy() {
    // Returns this same instance instead of a copy.
    return this;
  }
}
