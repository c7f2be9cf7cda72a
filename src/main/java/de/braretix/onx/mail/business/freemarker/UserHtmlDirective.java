/*
 * Renders user-supplied HTML from the "html" parameter into mail output. The markup is parsed into
 * a DOM, and anchor hrefs that start with '#' are rewritten through the internal link service. The
 * render mode then chooses between two paths. Text mode walks the tree and emits escaped,
 * whitespace-collapsed text, with link targets in angle brackets and newlines after p and br. HTML
 * mode wraps the content in a styled div, adds inline styles to headings and lists, turns image
 * sources into embedded-image URLs, and writes the tree back out through an XML stream writer.
 * Every step changes the same DOM in place.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.io.ByteSource;

import de.braretix.mail.freemarker.EmbeddedImageBuilder;
import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.FreemarkerRenderMode;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.server.util.DOMUtil;
import de.braretix.onx.common.shared.server.util.HtmlParserUtil;
import de.braretix.onx.common.shared.server.util.NodeVisitor;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class UserHtmlDirective extends SimpleFreemarkerDirective {

  private static final String STYLE_ATTR = "style";
  private final InternalLinkService _internalLinkService;
  private final StorageServerService _storageServerService;

  @ParametersAreNonnullByDefault
  public UserHtmlDirective(final InternalLinkService internalLinkService,
    final StorageServerService storageServerService) {
    _internalLinkService = internalLinkService;
    _storageServerService = storageServerService;
  }

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException,
    IOException {
    return render(FreemarkerDirectiveUtils.getStringParameter("html", params, env), env);
  }

  @Nonnull
  @VisibleForTesting
  String render(@Nonnull final String html, @Nonnull final Environment environment) throws IOException,
    TemplateException {
    final Document document;
    try {
      document = HtmlParserUtil.parseHtml(html);
    }
    catch (final SAXException e) {
      // Markup that cannot be parsed is reported as a template error, with the parser exception as
      // its cause.
      throw new TemplateException("Paramater \"html\" contains invalid html: ", e, environment);
    }
    // Link rewriting runs before the mode switch, so both text and HTML output show the rewritten
    // targets.
    replaceLinks(document);

    return FreemarkerDirectiveUtils.getRenderMode(environment).accept(
      new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {

        @Override
        public String visitText() {
          return htmlToText(document, environment);
        }

        @Override
        public String visitHtml() throws TemplateException, IOException {
          // These changes happen only in HTML mode, so text output never sees the wrapper div, the
          // styles or the rewritten image sources.
          replaceCss(document);
          replaceImages(document, environment);
          return htmlToHtml(document, environment);
        }
      });
  }

  private void replaceLinks(@Nonnull final Document document) {
    for (final Node link : DOMUtil.nodeListIterable(document.getElementsByTagName("a"))) {
      final Node href = DOMUtil.getAttribute(link, "href");
      if (href != null) {
        final String hrefValue = StringUtils.trimToEmpty(href.getNodeValue());
        // The check uses the trimmed value, and the whole attribute is replaced with makeURL's
        // result; for example, "#home" becomes makeURL("#home"). Other hrefs are left untouched.
        if (hrefValue.startsWith("#")) {
          href.setNodeValue(_internalLinkService.makeURL(hrefValue));
        }
      }
    }
  }

  private void replaceImages(@Nonnull final Document document, @Nonnull final Environment environment)
    throws IOException {
    for (final Node image : DOMUtil.nodeListIterable(document.getElementsByTagName("img"))) {
      final Node src = DOMUtil.getAttribute(image, "src");
      if (src != null) {
        final String url = StringUtils.trimToEmpty(src.getNodeValue());
        // Every img with a src gets a builder whose external URL is the absolutized source.
        // Attachment data is added only when the storage server returns bytes for that URL, and
        // src is then set to the URL the builder returns. An img without a src is skipped.
        final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(environment, url);
        builder.setExternalUrl(_internalLinkService.makeRelativeUrlAbsolute(url));
        final ByteSource source = _storageServerService.loadIfFromStorageServer(url);
        if (source != null) {

          builder.setAttachmentData(source);
        }
        src.setNodeValue(builder.buildAndReturnNewUrl());
      }
    }
  }

  private static void replaceCss(@Nonnull final Document document) {
    // Moves the document's child nodes under a new div that carries the base font styles, then
    // attaches the div to the document.
    final Element div = document.createElement("div");
    div.setAttribute(
      STYLE_ATTR,
      "font-family:'Lucida Grande',Arial,Helvetica,sans-serif;font-size:12px;line-height:18px;"
        + "text-align:left;word-wrap:break-word;");
    for (final Node node : DOMUtil.nodeListIterable(document.getChildNodes())) {
      div.appendChild(node);
    }
    document.appendChild(div);

    addElementStyle(document, "h1", "font-size:18px;font-weight:bold;line-height:30px;");
    addElementStyle(document, "h2", "font-size:14px;font-weight:bold;line-height:30px;");
    addElementStyle(document, "h3", "font-size:12px;font-weight:bold;line-height:30px;");
    addElementStyle(document, "ul", "margin: 0; padding:0 0 9px 25px;");
    addElementStyle(document, "ol", "margin: 0; padding:0 0 9px 25px;");

  }

  private static void addElementStyle(@Nonnull final Document document, @Nonnull final String tag,
    @Nonnull final String style) {
    final Iterable<Element> elements =
      Iterables.filter(DOMUtil.nodeListIterable(document.getElementsByTagName(tag)), Element.class);
    for (final Element element : elements) {
      // The default style is put in front of any existing inline style, so the element's own
      // declarations come later and win for the same property. For example, an h1 with "color:red"
      // ends up with "font-size:18px;font-weight:bold;line-height:30px;color:red".
      element.setAttribute(STYLE_ATTR, style + StringUtils.trimToEmpty(element.getAttribute(STYLE_ATTR)));
    }
  }

  @Nonnull
  private String htmlToText(@Nonnull final Document document, @Nonnull final Environment environment) {
    final StringBuilder stringBuilder = new StringBuilder();
    new NodeVisitor<Void, RuntimeException>() {
      @Override
      public Result<Void> visitElementStart(final Element node) {
        final String tagName = StringUtils.trimToEmpty(node.getNodeName()).toLowerCase(Locale.US);
        // head and meta subtrees are skipped entirely, so their text never reaches the output.
        if (ImmutableSet.of("head", "meta").contains(tagName)) {
          return skipToNextSibling();
        }
        else {
          return visitChildren();
        }
      }

      @Override
      public Result<Void> visitElementEnd(final Element node) {
        final String tagName = StringUtils.trimToEmpty(node.getNodeName()).toLowerCase(Locale.US);
        if ("a".equals(tagName)) {
          final String href = StringUtils.trimToNull(DOMUtil.getAttributeValue(node, "href"));
          if (href != null) {
            stringBuilder.append(" <").append(href).append("> ");
          }
        }
        else if (ImmutableSet.of("p", "br").contains(tagName)) {
          // A newline is added after each closing p or br; other block elements add nothing.
          stringBuilder.append("\n");
        }
        return visitChildren();
      }

      @Override
      public Result<Void> visitAttribute(final Attr node) {
        return visitChildren();
      }

      @Override
      public Result<Void> visitTextNode(final Text node) {
        return appendText(node.getNodeValue());
      }

      @Nonnull
      private Result<Void> appendText(@Nonnull final String nodeValue) {
        // Runs of whitespace, including newlines from the source markup, collapse to one space
        // before escaping; for example, "a\n   b" becomes "a b".
        stringBuilder.append(FreemarkerDirectiveUtils.escapeText(environment, nodeValue.replaceAll("\\s+", " ")));
        return visitChildren();
      }

      @Override
      protected Result<Void> visitCData(final CDATASection node) {
        return appendText(node.getNodeValue());
      }

      @Override
      protected Result<Void> visitUnknown(final Node node) {
        return visitChildren();
      }
    }.accept(document);
    return stringBuilder.toString();
  }

  /**
   * Writes the DOM back out as markup through the shared stream writer. It drops head and meta
   * subtrees and class attributes, and it omits the html and body tags while keeping their
   * content.
   */
  private static final class HtmlToHtmlNodeVisitor extends NodeVisitor<Void, XMLStreamException> {
    private final XMLStreamWriter _xsw;

    private HtmlToHtmlNodeVisitor(@Nonnull final XMLStreamWriter xsw) {
      _xsw = xsw;
    }

    @Override
    public Result<Void> visitElementStart(final Element node) throws XMLStreamException {
      final String tagName = StringUtils.trimToEmpty(node.getNodeName()).toLowerCase(Locale.US);
      if (ImmutableSet.of("head", "meta").contains(tagName)) {
        return skipToNextSibling();
      }
      if (ImmutableSet.of("html", "body").contains(tagName)) {
        // No start tag is written for html or body, so skipElementEnd is returned instead of
        // visitChildren, which keeps visitElementEnd from closing an element that was never
        // opened.
        return skipElementEnd();
      }

      final boolean hasChildNodes = node.hasChildNodes();
      // A childless element is written as an empty element and answered with skipToNextSibling, so
      // visitElementEnd writes no extra end tag for it. Attributes must be written straight after
      // either call, before any content.
      if (hasChildNodes) {
        _xsw.writeStartElement(tagName);
      }
      else {
        _xsw.writeEmptyElement(tagName);
      }

      final NamedNodeMap attrMap = node.getAttributes();
      if (attrMap != null) {
        for (int i = 0; i < attrMap.getLength(); i++) {
          final Node attrNode = attrMap.item(i);
          final String attributeName = attrNode.getNodeName();
          // Attribute names are compared in lower case, so "CLASS" is dropped as well; every other
          // attribute is copied verbatim.
          if (!ImmutableSet.of("class").contains(StringUtils.lowerCase(attributeName))) {
            _xsw.writeAttribute(attributeName, attrNode.getNodeValue());
          }
        }
      }
      if (hasChildNodes) {
        return visitChildren();
      }
      else {
        return skipToNextSibling();
      }
    }

    @Override
    public Result<Void> visitElementEnd(final Element node) throws XMLStreamException {
      // Closes the element opened most recently; this relies on each opened element being closed
      // once.
      _xsw.writeEndElement();
      return visitChildren();
    }

    @Override
    public Result<Void> visitAttribute(final Attr node) {
      return visitChildren();
    }

    @Override
    public Result<Void> visitTextNode(final Text node) throws XMLStreamException {
      _xsw.writeCharacters(node.getNodeValue());
      return visitChildren();
    }

    @Override
    protected Result<Void> visitCData(final CDATASection node) throws XMLStreamException {
      _xsw.writeCData(node.getNodeValue());
      return visitChildren();
    }

    @Override
    protected Result<Void> visitUnknown(final Node node) {
      return visitChildren();
    }
  }

  @Nonnull
  private String htmlToHtml(@Nonnull final Document document, @Nonnull final Environment environment)
    throws TemplateException {
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The context charset both encodes the writer's output and decodes the bytes, so characters
      // survive the round trip.
      final Charset charset = FreemarkerDirectiveUtils.getContext(environment).getCharset();
      final XMLStreamWriter xsw = XMLOutputFactory.newFactory().createXMLStreamWriter(baos, charset.name());
      new HtmlToHtmlNodeVisitor(xsw).accept(document);
      // writeEndDocument closes any start tags still open, and flush must come before reading the
      // buffer, or buffered output would be missing. No start document is written, so the result
      // has no XML declaration.
      xsw.writeEndDocument();
      xsw.flush();
      return new String(baos.toByteArray(), charset);
    }
    catch (final XMLStreamException e) {
      throw new TemplateException(e, environment);
    }
  }

}
