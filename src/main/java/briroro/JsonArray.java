package briroro;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/**
 * A JSON array element whose items are kept in insertion order. Both iteration and equality follow
 * that order.
 */
public final class JsonArray extends JsonElement implements Iterable <JsonElement> {

    /**
     * Writing to this list directly skips the null-to-JsonNull substitution in add, so it can end
     * up holding null.
     */
    public final List<JsonElement> elements = new ArrayList<>();

    public int size() {
        return elements.size();
    }

    
    /**
     * Throws IndexOutOfBoundsException when i is outside 0 to size() - 1.
     */
    public JsonElement get(int i) {
        return elements.get(i);
    }

    
    /**
     * adds an element, storing JsonNull in place of null.
     */
    public void add(JsonElement property) {
        if (property == null) property = JsonNull.INSTANCE;
        elements.add(property);
    }

    /**
     * convenience method to get this array as a Number if it contains a single element.
     *
     * @return this array as a Number.
     *
     * @throws IllegalStateException  if array does not contain exactly one element.
     */
    @Override
    public Number getAsNumber() {
        if (elements.size() == 1) 
            return elements.get(0).getAsNumber();
        else throw new IllegalStateException();  
    }

    /**
     * convenience method to get this array as a String if it contains a single element.
     *
     * @return this array as a String.
     *
     * @throws IllegalStateException  if array does not contain exactly one element.
     */
    @Override
    public String getAsString() {
      if (elements.size() == 1) 
          return elements.get(0).getAsString();
      else throw new IllegalStateException();  
    }

    /**
     * convenience method to get this array as a double if it contains a single element.
     *
     * @return this array as a double.
     *
     * @throws IllegalStateException  if array does not contain exactly one element.
     */
    @Override
    public double getAsDouble() {
      if (elements.size() == 1) 
          return elements.get(0).getAsDouble();
      else throw new IllegalStateException();  
    }

    /**
     * convenience method to get this array as a BigDecimal if it contains a single element.
     *
     * @return this array as a BigDecimal.
     *
     * @throws IllegalStateException  if array does not contain exactly one element.
     */
    @Override
    public BigDecimal getAsBigDecimal() {
        if (elements.size() == 1) 
            return elements.get(0).getAsBigDecimal();
        else throw new IllegalStateException();  
  }

    /**
     * convenience method to get this array as a long if it contains a single element.
     *
     * @return this array as a long.
     *
     * @throws IllegalStateException  if array does not contain exactly one element.
     */
    @Override
    public long getAsLong() {
        if (elements.size() == 1) 
            return elements.get(0).getAsLong();
        else throw new IllegalStateException();  
    }

    /**
     * convenience method to get this array as an int if it contains a single element.
     *
     * @return this array as an int.
     *
     * @throws IllegalStateException  if array does not contain exactly one element.
     */
    @Override
    public int getAsInt() {
        if (elements.size() == 1) 
            return elements.get(0).getAsInt();
        else throw new IllegalStateException();
    }

    /**
     * convenience method to get this array as a primitive boolean if it contains a single element.
     *
     * @return this array as a primitive boolean.
     *
     * @throws IllegalStateException  if array does not contain exactly one element.
     */
    @Override
    public boolean getAsBoolean() {
        if (elements.size() == 1) 
            return elements.get(0).getAsBoolean();
        else throw new IllegalStateException();  
    }

    @Override
    public boolean equals(Object o) {
        // Two arrays are equal only when they hold equal elements in the same order. For example,
        // [1,2] does not equal [2,1].
        return (o == this) || (o instanceof JsonArray 
            && ((JsonArray)o).elements.equals(elements));
    }
    
    @Override
    public int hashCode() {
        // Matches equals: arrays that are equal have equal element lists, and so equal hash codes.
        return elements.hashCode();
    }

    @Override
    public Iterator<JsonElement> iterator() {
        // Calling remove on this iterator removes the element from the array itself.
        return elements.iterator();
    }

    @Override
    public JsonArray deepCopy() {
        JsonArray result = new JsonArray();
        for (JsonElement element : elements) {
            result.add(element.deepCopy());
        }
        return result;
    }
}
