/*
 * Value-based config key combining an id, a value type and a default value stored as token. The
 * constructor rejects a null id or type, so equals and hashCode use them unchecked, while the
 * token may be null. equals accepts any ConfigOption.Key with a matching id, type and default, not
 * only an Option2.
 */
package com.jalnolin;

public final class Option2<T> extends ConfigOption.Key<T> {

    public final String id;
    public final Class<T> valueClass;
    public final Object token;

    public Option2(String id, Class<T> valueClass, Object token) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        if (valueClass == null) {
            throw new NullPointerException("Null valueClass");
        }
        this.valueClass = valueClass;
        this.token = token;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object getDefaultValue() {
        return token;
    }

    @Override
    public Class<T> getType() {
        return valueClass;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ConfigOption.Key) {
            ConfigOption.Key<?> that = (ConfigOption.Key<?>) o;
            return (this.id.equals(that.getId()))
                 && (this.valueClass.equals(that.getType()))
                 && ((this.token == null) ? (that.getDefaultValue() == null) : this.token.equals(that.getDefaultValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-then-XOR hash over the same three fields equals compares, with a null token
        // counted as 0, so equal keys hash equally.
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= valueClass.hashCode();
        h *= 1000003;
        h ^= (token == null) ? 0 : token.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Option{"
             + "id=" + id + ", "
             + "valueClass=" + valueClass + ", "
             + "token=" + token
             + "}";
    }

}
