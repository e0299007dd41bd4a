package jp.pelravio.dragonegg2.support;

public abstract class CustomURIHandler$Handler$$CC {
        /**
         * Always returns false, whatever the argument is.
         */
        public static boolean matches$$STATIC$$(String url) {
            return false;
        }
    }
