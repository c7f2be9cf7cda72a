package de.braretix.onx.common.shared.server.util;

import javax.annotation.Nonnull;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class HtmlParserUtil {

    private HtmlParserUtil() {
    }

    /**
     * Parses (possibly not well-formed) html into a DOM document with html, head and body.
     */
    @Nonnull
    public static Document parseHtml(@Nonnull final String html) throws SAXException {
        try {
            return W3CDom.convert(Jsoup.parse(html));
        } catch (final RuntimeException e) {
            throw new SAXException(e);
        }
    }
}
