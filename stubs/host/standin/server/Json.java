/*
 * Host stand-in, part of the backend server replacement: the small JSON reader and writer the
 * server needs, so that it runs alone on a plain JVM without any library. Objects read as
 * LinkedHashMap, arrays as ArrayList, integers as Long, other numbers as Double, and null as null.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes JSON text.
 */
final class Json
{
    private final String text;
    private int at;

    private Json(String text)
    {
        this.text = text;
    }

    /**
     * Parses JSON text.
     *
     * @param text the text
     * @return a Map, List, String, Long, Double, Boolean or null
     * @throws IllegalArgumentException if the text is not JSON
     */
    static Object parse(String text)
    {
        Json reader = new Json(text);
        Object value = reader.value();
        reader.space();
        if (reader.at != text.length())
        {
            throw reader.error("trailing text");
        }
        return value;
    }

    /**
     * Writes a value as JSON text.
     *
     * @param value a Map, Collection, String, Number, Boolean or null
     * @return the text
     */
    static String write(Object value)
    {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out)
    {
        if (value == null)
        {
            out.append("null");
        }
        else if (value instanceof Map)
        {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                out.append(separator);
                string(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
                separator = ",";
            }
            out.append('}');
        }
        else if (value instanceof Iterable)
        {
            out.append('[');
            String separator = "";
            for (Iterator<?> it = ((Iterable<?>) value).iterator(); it.hasNext();)
            {
                out.append(separator);
                write(it.next(), out);
                separator = ",";
            }
            out.append(']');
        }
        else if (value instanceof Number || value instanceof Boolean)
        {
            out.append(value);
        }
        else
        {
            string(value.toString(), out);
        }
    }

    private static void string(String value, StringBuilder out)
    {
        out.append('"');
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
            case '"':
                out.append("\\\"");
                break;
            case '\\':
                out.append("\\\\");
                break;
            case '\n':
                out.append("\\n");
                break;
            case '\r':
                out.append("\\r");
                break;
            case '\t':
                out.append("\\t");
                break;
            default:
                if (c < 0x20 || c == '\u2028' || c == '\u2029')
                {
                    out.append(String.format("\\u%04x", (int) c));
                }
                else
                {
                    out.append(c);
                }
            }
        }
        out.append('"');
    }

    private Object value()
    {
        space();
        if (at >= text.length())
        {
            throw error("unexpected end");
        }
        char c = text.charAt(at);
        switch (c)
        {
        case '{':
            return object();
        case '[':
            return array();
        case '"':
            return string();
        case 't':
            return word("true", Boolean.TRUE);
        case 'f':
            return word("false", Boolean.FALSE);
        case 'n':
            return word("null", null);
        default:
            return number();
        }
    }

    private Map<String, Object> object()
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        at++;
        space();
        if (peek('}'))
        {
            return map;
        }
        do
        {
            space();
            if (!peekOnly('"'))
            {
                throw error("key expected");
            }
            String key = string();
            space();
            expect(':');
            map.put(key, value());
            space();
        }
        while (peek(','));
        expect('}');
        return map;
    }

    private List<Object> array()
    {
        List<Object> list = new ArrayList<Object>();
        at++;
        space();
        if (peek(']'))
        {
            return list;
        }
        do
        {
            list.add(value());
            space();
        }
        while (peek(','));
        expect(']');
        return list;
    }

    private String string()
    {
        StringBuilder out = new StringBuilder();
        at++;
        while (true)
        {
            if (at >= text.length())
            {
                throw error("unterminated string");
            }
            char c = text.charAt(at++);
            if (c == '"')
            {
                return out.toString();
            }
            if (c != '\\')
            {
                out.append(c);
                continue;
            }
            if (at >= text.length())
            {
                throw error("unterminated escape");
            }
            char e = text.charAt(at++);
            switch (e)
            {
            case 'b':
                out.append('\b');
                break;
            case 'f':
                out.append('\f');
                break;
            case 'n':
                out.append('\n');
                break;
            case 'r':
                out.append('\r');
                break;
            case 't':
                out.append('\t');
                break;
            case 'u':
                if (at + 4 > text.length())
                {
                    throw error("bad escape");
                }
                try
                {
                    out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                }
                catch (NumberFormatException x)
                {
                    throw error("bad escape");
                }
                at += 4;
                break;
            default:
                out.append(e);
            }
        }
    }

    private Object number()
    {
        int start = at;
        while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0)
        {
            at++;
        }
        String number = text.substring(start, at);
        try
        {
            if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0)
            {
                return Long.valueOf(number);
            }
            return Double.valueOf(number);
        }
        catch (NumberFormatException e)
        {
            throw error("bad value");
        }
    }

    private Object word(String word, Object value)
    {
        if (!text.startsWith(word, at))
        {
            throw error("bad value");
        }
        at += word.length();
        return value;
    }

    private void space()
    {
        while (at < text.length() && Character.isWhitespace(text.charAt(at)))
        {
            at++;
        }
    }

    private boolean peekOnly(char c)
    {
        return at < text.length() && text.charAt(at) == c;
    }

    private boolean peek(char c)
    {
        if (peekOnly(c))
        {
            at++;
            return true;
        }
        return false;
    }

    private void expect(char c)
    {
        if (!peek(c))
        {
            throw error("'" + c + "' expected");
        }
    }

    private IllegalArgumentException error(String message)
    {
        return new IllegalArgumentException("JSON: " + message + " at " + at);
    }
}
