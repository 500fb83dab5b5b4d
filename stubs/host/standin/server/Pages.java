/*
 * Host stand-in, part of the backend server replacement: the fixed content it serves. The server
 * documents (privacy, terms, help) as small HTML pages in English and Swedish, English for any
 * other language; the Graph answers of the Facebook sign-in stand-in (the signed-in user, the
 * friend list) and profile pictures as solid-colour PNG images made in code.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Server documents, Graph answers and pictures.
 */
final class Pages
{
    /** The Graph id of the signed-in user. */
    static final String ME_ID = "100000000000001";

    /** The default friends, "first last"; the picture matching finds the phone contacts of these names. */
    static final String[] DEFAULT_FRIENDS = { "Anna Berg", "Erik Lund", "Maria Nilsson", "Johan Ek" };

    private static final String[][] DOCS_EN = {
        { "privacy", "Privacy policy",
            "The contact widgets send the names and phone numbers of your contacts, and the dates and types of "
                + "your calls and messages, to the server, which ranks your contacts with them.",
            "Your data is kept until you delete your account; removing the account from the phone lets you "
                + "delete it from the server too." },
        { "terms", "Terms of use",
            "The service is offered as it is, without warranty.",
            "You may stop using it at any time by removing the account from your phone." },
        { "help", "Help",
            "Add a widget to your home screen to see the people you talk to most.",
            "Sign in with Facebook or Google in the settings to keep your ranking on the server." } };

    private static final String[][] DOCS_SV = {
        { "privacy", "Integritetspolicy",
            "Kontaktwidgetarna skickar namn och telefonnummer till dina kontakter, och datum och typ f\u00f6r "
                + "dina samtal och meddelanden, till servern, som rangordnar dina kontakter med dem.",
            "Dina uppgifter sparas tills du tar bort ditt konto; n\u00e4r du tar bort kontot fr\u00e5n telefonen "
                + "kan du ta bort dem fr\u00e5n servern ocks\u00e5." },
        { "terms", "Anv\u00e4ndarvillkor",
            "Tj\u00e4nsten erbjuds i befintligt skick, utan garantier.",
            "Du kan sluta anv\u00e4nda den n\u00e4r som helst genom att ta bort kontot fr\u00e5n telefonen." },
        { "help", "Hj\u00e4lp",
            "L\u00e4gg till en widget p\u00e5 hemsk\u00e4rmen f\u00f6r att se dem du pratar mest med.",
            "Logga in med Facebook eller Google i inst\u00e4llningarna f\u00f6r att spara din rangordning p\u00e5 "
                + "servern." } };

    private Pages()
    {
    }

    /**
     * A server document.
     *
     * @param name privacy, terms or help
     * @param lang the language asked for; sv gives Swedish, anything else English
     * @return the HTML page, or null for an unknown document
     */
    static String document(String name, String lang)
    {
        boolean swedish = lang != null && lang.toLowerCase().startsWith("sv");
        for (String[] doc : swedish ? DOCS_SV : DOCS_EN)
        {
            if (doc[0].equals(name))
            {
                return "<!DOCTYPE html>\n<html lang=\"" + (swedish ? "sv" : "en") + "\"><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + doc[1] + "</title></head>\n"
                    + "<body><h1>" + doc[1] + "</h1>\n<p>" + doc[2] + "</p>\n<p>" + doc[3] + "</p></body></html>\n";
            }
        }
        return null;
    }

    /**
     * The Graph answer for "me": the signed-in user.
     *
     * @return the user object
     */
    static Map<String, Object> me()
    {
        Map<String, Object> me = new LinkedHashMap<String, Object>();
        me.put("id", ME_ID);
        me.put("name", "Sam Tester");
        me.put("first_name", "Sam");
        me.put("last_name", "Tester");
        me.put("email", "sam.tester@example.com");
        me.put("link", "http://www.facebook.com/profile.php?id=" + ME_ID);
        return me;
    }

    /**
     * The Graph answer for "me/friends".
     *
     * @param friends the friends' names, "first last"
     * @param pictureBase the base URL of the pictures, ending in a slash
     * @return {"data":[{id,name,first_name,last_name,picture}…]}
     */
    static Map<String, Object> friends(List<String> friends, String pictureBase)
    {
        List<Object> data = new ArrayList<Object>();
        int n = 0;
        for (String name : friends)
        {
            String id = Long.toString(100000000000011L + n++);
            int space = name.lastIndexOf(' ');
            Map<String, Object> friend = new LinkedHashMap<String, Object>();
            friend.put("id", id);
            friend.put("name", name);
            friend.put("first_name", space < 0 ? name : name.substring(0, space));
            friend.put("last_name", space < 0 ? "" : name.substring(space + 1));
            friend.put("picture", pictureBase + id + "/picture");
            data.add(friend);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("data", data);
        return answer;
    }

    /**
     * The Graph error for a request without an access token.
     *
     * @return the error object
     */
    static Map<String, Object> oauthError()
    {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("message", "An active access token must be used to query information about the current user.");
        error.put("type", "OAuthException");
        error.put("code", Long.valueOf(2500));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("error", error);
        return answer;
    }

    /**
     * A profile picture: a square PNG in a colour of the id.
     *
     * @param id the Graph id
     * @param type small, square, normal or large (the default)
     * @return the PNG bytes
     */
    static byte[] picture(String id, String type)
    {
        int size = "small".equals(type) || "square".equals(type) ? 50 : "normal".equals(type) ? 100 : 200;
        int rgb = (id.hashCode() * 0x9e3779b1) & 0xffffff | 0x404040;
        byte[] row = new byte[1 + size * 3];
        for (int x = 0; x < size; x++)
        {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++)
        {
            raw.write(row, 0, row.length);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished())
        {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
        // 8 bits per sample, colour type 2 (RGB), default compression, filter and no interlace.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
            .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data)
    {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        png.write(name, 0, 4);
        png.write(data, 0, data.length);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
