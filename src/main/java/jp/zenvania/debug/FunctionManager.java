/*
 * Keeps a process-wide map from keys to callbacks. Given a URL, it runs the callback of the first
 * key for which Str.getCustomSchemeArgument returns a non-null argument. When several keys match,
 * HashMap iteration order decides which one runs.
 */
package jp.zenvania.debug;

import java.util.HashMap;

import jp.zenvania.support.Str;

public final class FunctionManager {
    public interface Function {
        void onCalled(final String argument);
    }

    private static HashMap<String, Function> functionMap = new HashMap<>();

    private static void call(final String key, final String argument) {
        final Function function = functionMap.get(key);
        function.onCalled(argument);
    }

    // 特殊関数を登録する
    public static void add(final String key, final Function function) {
        // Registering an existing key replaces its earlier function.
        functionMap.put(key, function);
    }

    // 登録された特殊関数を実行する
    public static boolean execute(final String url) {
        for (final String key: functionMap.keySet()) {
            final String argument = Str.getCustomSchemeArgument(key, url);
            if (argument != null) {
                call(key, argument);
                return true;
            }
        }
        return false;
    }
}
