/*
 * Mutable box whose equality and hash follow the wrapped value.
 */
package app.util;

public final class ValueWrapper<T> {
    public T value;
    public ValueWrapper(T value) {
        this.value = value;
    }
	
	@Override
	public final boolean equals(Object obj) {
		if(obj instanceof ValueWrapper<?>) {
            ValueWrapper<?> s = (ValueWrapper<?>) obj;
			// Two null values compare equal; otherwise equals on the values decides.
			return (s.value != null && value != null && s.value.equals(value)) || s.value == value;
        } else
			return super.equals(obj);
	}
	@Override
	public final int hashCode() {
        // Null hashes to 0, which keeps wrappers of null consistent with their equality.
        if(value == null)
            return 0;
        else
		    return value.hashCode();
	}
}
