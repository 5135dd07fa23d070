/*
 * Reflectively calls each public method tagged with the runtime Subscribe annotation on one
 * object, passing the same arguments to all of them.
 */
package com.zenvano.ads;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AnnotationDispatcher {

    // Calls every public method of the object that carries the Subscribe annotation
    public static void invokeAnnotated(Object target, Object[] arguments) {
        Method[] methods = target.getClass().getMethods();
        for (Method method : methods) {
            Subscribe annotation = method.getAnnotation(Subscribe.class);
            if(annotation == null) {
                continue;
            }
            try {
                // Argument count and types must fit each tagged method; a mismatch throws
                // IllegalArgumentException, which escapes this loop.
                method.invoke(target, arguments);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
