/*
 * Generic callback that receives a single value of type T.
 */
package com.velnovel;

public interface Action<T> {
    void onAction(T data);
}
