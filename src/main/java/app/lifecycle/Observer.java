/*
 * Called by LiveData on the main thread with each delivered value.
 */
package app.lifecycle;

public interface Observer<T>
{
    void onChanged(T value);
}
