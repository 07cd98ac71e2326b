package com.dalvevan.api.vnd.exception;

/**
 * Helpers for exceptions that arrive wrapped (EJBException, InvocationTargetException ...).
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /**
     * Follows the chain of causes to its end and returns the innermost throwable; a throwable
     * without a cause is its own root cause. Returns null for null.
     */
    public static Throwable getRootCause(Throwable t) {
        Throwable root = t;
        while (root != null && root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
