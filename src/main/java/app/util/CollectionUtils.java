/*
 * Small callback interfaces with loops that fold, map and filter collections, plus list access by
 * negative index.
 */
package app.util;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
	public interface Mapper<T, R> {
		R map(T t);
	}
	public interface Reducer<T, R> {
		R reduce(R r, T t);
	}
	public interface Action<T> {
		void perform(T t);
	}
	public interface Matcher<T> {
		boolean matches(T t);
	}
	
	/**
	 * For an empty collection, initialResult is returned unchanged.
	 */
	public static <T, R> R fold(Collection<T> collection, R initialResult, Reducer<? super T, R> reducer) {
		R result = initialResult;
		for(T t : collection)
			result = reducer.reduce(result, t);
		return result;
	}
	
	// negative indices count from the end of the list
	public static <T> T elementAt(List<T> l, int ii) {
		// Example: in a five-element list, -1 reads index 4 and -2 reads index 3; an index below
		// -size still throws from get.
		return ii >= 0 ? l.get(ii) : l.get(l.size() + ii);
	}
	
	/**
	 * Results go into dst, which is returned so a fresh collection can be passed inline; dst's own
	 * rules decide how duplicates are handled.
	 */
	public static <T, U, R extends Collection<U>> R mapTo(Collection<T> collection, R dst, Mapper<? super T, U> mapper) {
		for(T t : collection)
			dst.add(mapper.map(t));
		return dst;
	}
	
	public static <T, R extends Collection<T>> R filterTo(Collection<T> collection, R dst, Matcher<? super T> matcher) {
		for(T t : collection)
			if(matcher.matches(t))
				dst.add(t);
		return dst;
	}
}
