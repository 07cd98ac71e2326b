/*
 * Stand-in for net.sf.textile4j.Textile, the Textile-to-HTML converter of textile4j, which no
 * Maven package serves. Only the member the project calls is here. It converts the Textile subset
 * the display texts use: headings (h1. to h6.), paragraphs (p.), block quotes (bq.), bulleted and
 * numbered lists (* and #, nested by repetition), tables (|a|b|, |_. header|), raw HTML blocks,
 * links ("text":url), images (!src! and !src(alt)!), and the phrase modifiers *strong*, _em_,
 * **b**, __i__, ??cite??, -del-, +ins+, ^sup^, ~sub~ and @code@. Lines of a paragraph are joined
 * with "<br />". Text is otherwise passed through, so HTML and macros such as ${name} survive.
 */
package net.sf.textile4j;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts Textile markup to HTML.
 */
public class Textile
{
    private static final Pattern BLOCK_SIGNATURE = Pattern.compile("^(h[1-6]|p|bq)\\.\\s+(.*)$", Pattern.DOTALL);
    private static final Pattern LIST_ITEM = Pattern.compile("^([*#]+)\\s+(.*)$");
    private static final Pattern HTML_BLOCK = Pattern.compile(
            "^<(/?)(hr|div|table|p|ul|ol|li|h[1-6]|pre|blockquote|dl|form|br)\\b.*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern CODE = Pattern.compile("(^|[\\s(>\\[{])@([^@\\n]+)@(?=$|[\\s.,;:!?)'\"<\\]}-])");
    private static final Pattern IMAGE = Pattern.compile("!([^\\s!(]+)(?:\\(([^)]*)\\))?!(?::(\\S+))?");
    private static final Pattern LINK = Pattern.compile("\"([^\"\\n]+)\":([^\\s<]*[^\\s<.,;:!?)'\"])");
    private static final String[][] PHRASES = {
        { "**", "b" }, { "__", "i" }, { "??", "cite" }, { "*", "strong" }, { "_", "em" },
        { "-", "del" }, { "+", "ins" }, { "^", "sup" }, { "~", "sub" } };
    private static final Pattern[] PHRASE_PATTERNS = new Pattern[PHRASES.length];

    static
    {
        for (int i = 0; i < PHRASES.length; i++)
        {
            String d = Pattern.quote(PHRASES[i][0]);
            PHRASE_PATTERNS[i] = Pattern.compile("(^|[\\s(>\\[{])" + d + "(?!\\s)(.+?)(?<!\\s)" + d
                    + "(?=$|[\\s.,;:!?)'\"<\\]}-])", Pattern.MULTILINE);
        }
    }

    /**
     * Converts Textile text to HTML.
     *
     * @param content the Textile text; null gives "".
     * @return the HTML.
     */
    public String process(String content)
    {
        if (content == null)
            return "";
        String text = content.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder html = new StringBuilder();
        for (String block : text.split("\\n[ \\t]*\\n+"))
        {
            String b = trimLines(block);
            if (b.isEmpty())
                continue;
            if (html.length() > 0)
                html.append('\n');
            html.append(processBlock(b));
        }
        return html.toString();
    }

    private String processBlock(String block)
    {
        Matcher sig = BLOCK_SIGNATURE.matcher(block);
        if (sig.matches())
        {
            String tag = sig.group(1);
            String body = inline(joinLines(sig.group(2)));
            if (tag.equals("bq"))
                return "<blockquote><p>" + body + "</p></blockquote>";
            return "<" + tag + ">" + body + "</" + tag + ">";
        }
        String[] lines = block.split("\n");
        if (LIST_ITEM.matcher(lines[0]).matches())
            return list(lines);
        if (lines[0].startsWith("|"))
            return table(lines);
        if (HTML_BLOCK.matcher(block).matches())
            return block;
        return "<p>" + inline(joinLines(block)) + "</p>";
    }

    /**
     * Builds nested lists; an item's depth is the number of its markers, and a line without a
     * marker continues the item before it.
     */
    private String list(String[] lines)
    {
        StringBuilder html = new StringBuilder();
        List<String> open = new ArrayList<String>();
        boolean itemOpen = false;
        for (String line : lines)
        {
            Matcher m = LIST_ITEM.matcher(line);
            if (!m.matches())
            {
                html.append("<br />").append(inline(line));
                continue;
            }
            String markers = m.group(1);
            int depth = markers.length();
            String type = markers.charAt(depth - 1) == '#' ? "ol" : "ul";
            while (open.size() > depth)
            {
                html.append("</li>\n</").append(open.remove(open.size() - 1)).append(">");
                itemOpen = true;
            }
            if (open.size() == depth && !open.get(depth - 1).equals(type))
            {
                html.append("</li>\n</").append(open.remove(open.size() - 1)).append(">");
                itemOpen = false;
            }
            if (open.size() == depth && itemOpen)
                html.append("</li>");
            while (open.size() < depth)
            {
                if (html.length() > 0)
                    html.append('\n');
                html.append("<").append(type).append(">");
                open.add(type);
            }
            html.append("\n<li>").append(inline(m.group(2)));
            itemOpen = true;
        }
        while (!open.isEmpty())
            html.append("</li>\n</").append(open.remove(open.size() - 1)).append(">");
        return html.toString();
    }

    /**
     * Builds a table, one row a line; a cell starting with "_." is a header cell.
     */
    private String table(String[] lines)
    {
        StringBuilder html = new StringBuilder("<table>");
        for (String line : lines)
        {
            String row = line.trim();
            if (row.startsWith("|"))
                row = row.substring(1);
            if (row.endsWith("|"))
                row = row.substring(0, row.length() - 1);
            html.append("\n<tr>");
            for (String cell : row.split("\\|", -1))
            {
                String c = cell.trim();
                String tag = "td";
                if (c.startsWith("_."))
                {
                    tag = "th";
                    c = c.substring(2).trim();
                }
                html.append("<").append(tag).append(">").append(inline(c)).append("</").append(tag).append(">");
            }
            html.append("</tr>");
        }
        return html.append("\n</table>").toString();
    }

    private String inline(String text)
    {
        String s = replaceCode(text);
        s = replaceImages(s);
        s = replaceLinks(s);
        for (int i = 0; i < PHRASES.length; i++)
        {
            String tag = PHRASES[i][1];
            s = PHRASE_PATTERNS[i].matcher(s).replaceAll("$1<" + tag + ">$2</" + tag + ">");
        }
        return s;
    }

    private static String replaceCode(String s)
    {
        Matcher m = CODE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String code = m.group(2).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + "<code>" + code + "</code>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String replaceImages(String s)
    {
        Matcher m = IMAGE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String alt = m.group(2) == null ? "" : m.group(2);
            String img = "<img src=\"" + m.group(1) + "\" alt=\"" + alt + "\""
                    + (alt.isEmpty() ? "" : " title=\"" + alt + "\"") + " />";
            if (m.group(3) != null)
                img = "<a href=\"" + m.group(3) + "\">" + img + "</a>";
            m.appendReplacement(sb, Matcher.quoteReplacement(img));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String replaceLinks(String s)
    {
        Matcher m = LINK.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String a = "<a href=\"" + m.group(2) + "\">" + m.group(1) + "</a>";
            m.appendReplacement(sb, Matcher.quoteReplacement(a));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String joinLines(String block)
    {
        return block.replace("\n", "<br />");
    }

    private static String trimLines(String block)
    {
        String b = block;
        while (b.startsWith("\n"))
            b = b.substring(1);
        while (b.endsWith("\n") || b.endsWith(" ") || b.endsWith("\t"))
            b = b.substring(0, b.length() - 1);
        return b;
    }
}
