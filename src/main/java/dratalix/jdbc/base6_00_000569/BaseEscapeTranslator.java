package dratalix.jdbc.base6_00_000569;

import java.sql.SQLException;

/**
 * Translates a statement's JDBC escape clauses, then hands the whole text to
 * translateNativeEscape. Handled: {d 'x'}, {t 'x'}, {ts 'x'} (DATE/TIME/TIMESTAMP literals),
 * {fn f(..)} (the function call), {oj ..} (the join), {escape 'c'} (ESCAPE 'c'). Escapes may
 * nest; braces inside quotes, backquotes and comments are text. Other braces stay unchanged.
 */
public abstract class BaseEscapeTranslator {

    /** Syntax error in an escape clause. */
    static final int ESCAPE_SYNTAX = 6004;

    protected final BaseExceptions exceptions;

    protected BaseEscapeTranslator(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    public String translate(String sql) throws SQLException {
        return translateNativeEscape(new NativeEscape(translateEscapes(sql)));
    }

    /**
     * The statement text as the engine receives it.
     */
    public abstract String translateNativeEscape(NativeEscape escape) throws SQLException;

    String translateEscapes(String sql) throws SQLException {
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int end = skipText(sql, i);
            if (end > i) {
                out.append(sql, i, end);
                i = end;
            } else if (c == '{') {
                int close = findClose(sql, i);
                out.append(translateClause(sql.substring(i + 1, close)));
                i = close + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * The end of a quoted string, backquoted name or comment starting at i, else i.
     */
    private static int skipText(String sql, int i) {
        char c = sql.charAt(i);
        int n = sql.length();
        if (c == '\'' || c == '"' || c == '`') {
            int j = i + 1;
            while (j < n && sql.charAt(j) != c) {
                j += sql.charAt(j) == '\\' ? 2 : 1;
            }
            return Math.min(j + 1, n);
        }
        if (c == '#' || (c == '-' && sql.startsWith("--", i))) {
            int j = sql.indexOf('\n', i);
            return j < 0 ? n : j;
        }
        if (c == '/' && sql.startsWith("/*", i)) {
            int j = sql.indexOf("*/", i + 2);
            return j < 0 ? n : j + 2;
        }
        return i;
    }

    private int findClose(String sql, int open) throws SQLException {
        int depth = 0;
        int i = open;
        while (i < sql.length()) {
            int end = skipText(sql, i);
            if (end > i) {
                i = end;
                continue;
            }
            char c = sql.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
            i++;
        }
        throw exceptions.createException(ESCAPE_SYNTAX, new String[]{sql.substring(open)}, "42000");
    }

    private String translateClause(String clause) throws SQLException {
        String body = clause.trim();
        int k = 0;
        while (k < body.length() && Character.isLetter(body.charAt(k))) {
            k++;
        }
        String keyword = body.substring(0, k).toLowerCase();
        String rest = translateEscapes(body.substring(k).trim());
        switch (keyword) {
            case "d":
                return "DATE " + rest;
            case "t":
                return "TIME " + rest;
            case "ts":
                return "TIMESTAMP " + rest;
            case "fn":
            case "oj":
                return rest;
            case "escape":
                return "ESCAPE " + rest;
            default:
                return "{" + translateEscapes(clause) + "}";
        }
    }
}
