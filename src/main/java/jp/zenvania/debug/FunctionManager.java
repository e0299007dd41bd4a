package jp.zenvania.debug;

import java.util.HashMap;

import jp.zenvania.support.Str;

public final class FunctionManager {
    public interface Function {
        void onCalled(final String argument);
    }

    private static HashMap<String, Function> functionMap = new HashMap<>();

    private static void call(final String k, final String v) {
        final Function f = functionMap.get(k);
        f.onCalled(v);
    }

    // 特殊関数を登録する
    public static void add(final String k, final Function f) {
        functionMap.put(k, f);
    }

    // 登録された特殊関数を実行する
    public static boolean execute(final String url) {
        // Keys are tried in HashMap order, so if several schemes match one URL, which handler runs
        // is not fixed. Only the first match runs.
        for (final String k: functionMap.keySet()) {
            final String argv = Str.getCustomSchemeArgument(k, url);
            if (argv != null) {
                call(k, argv);
                return true;
            }
        }
        return false;
    }
}
