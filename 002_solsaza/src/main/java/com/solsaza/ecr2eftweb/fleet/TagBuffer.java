/*
 * Holds an ordered map of tags and values and converts it to and from the text form
 * "|tag:value|tag:value|". encodeTagBuffer writes the entries in map order, and with the default
 * constructor that is insertion order. decodeTagBuffer first validates the whole string and then
 * replaces the map's contents. Both add and decode write into the same map that getBuffer exposes.
 */
package com.solsaza.ecr2eftweb.fleet;

import java.util.LinkedHashMap;
import java.util.Map;

public class TagBuffer {

    private Map<String, String> buffer;

     public TagBuffer(){
         setBuffer(new LinkedHashMap<>());
     }

     /**
      * Uses the given map directly, so its iteration order decides the encoding order.
      */
     public TagBuffer(Map<String,String> buffer){
         setBuffer(buffer);
     }

    /**
     * Null or empty tags and values are rejected; a repeated tag replaces its value but keeps the
     * position it first had.
     */
    public void add(String tag, String value){
        if (tag == null || tag.isEmpty() || value == null || value.isEmpty()){
            throw new IllegalArgumentException("Tag and value must be not null and not empty.");
        }
        getBuffer().put(tag,value);
    }


    public String get(String tag){
        return getBuffer().get(tag);
    }

    /**
     * For example, {A=1, B=2} encodes to "|A:1|B:2|", while an empty map gives "" rather than "|".
     */
    public String encodeTagBuffer(){
         if (getBuffer().isEmpty()){
             return "";
         }

        StringBuilder result = new StringBuilder("|");
        for (Map.Entry<String,String> entry: getBuffer().entrySet()){
            result.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
        }
    
        return result.toString();
    }

    public void decodeTagBuffer(String data) {
       // The buffer is reset before validation, so invalid input leaves it empty; null data makes
       // matches throw a NullPointerException.
       setBuffer(new LinkedHashMap<>());
       // Keys must be letters and digits only, while values may also contain dots, commas and
       // spaces.
       if (!data.matches("[|]([a-zA-Z0-9]+:[a-zA-Z0-9., ]+[|])+")){
           throw new IllegalArgumentException("Incorrect format input string.");
       }
       // Splitting "|A:1|B:2|" gives "", "A:1" and "B:2"; the leading empty part is skipped, and
       // trailing empty parts are dropped by split.
       String[] parts = data.split("\\|");
        for(String part : parts){
           if (part.equals("")) continue;
           // The regex allows exactly one colon per part, so res always has two elements.
           String[] res = part.split(":");
           getBuffer().put(res[0], res[1]);
        }
    }

    public void remove(String key){
         getBuffer().remove(key);
    }

    public Map<String, String> getBuffer() {
        return buffer;
    }

    public void setBuffer(Map<String, String> buffer) {
        this.buffer = buffer;
    }
}
