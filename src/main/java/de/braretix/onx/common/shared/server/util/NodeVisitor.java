package de.braretix.onx.common.shared.server.util;

import javax.annotation.Nonnull;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Walks a DOM tree depth first. Each visit method tells by its {@link Result} how to go on: into
 * the children (and to the element's end), to the next sibling, or into the children without
 * visiting the element's end.
 *
 * @param <R> type parameter of the visit methods' results (they carry no value)
 * @param <E> exception the visit methods may throw
 */
public abstract class NodeVisitor<R, E extends Exception> {

    protected enum Action {
        VISIT_CHILDREN, SKIP_TO_NEXT_SIBLING, SKIP_ELEMENT_END
    }

    public static final class Result<R> {
        private final Action _action;

        private Result(@Nonnull final Action action) {
            _action = action;
        }
    }

    @Nonnull
    protected final Result<R> visitChildren() {
        return new Result<>(Action.VISIT_CHILDREN);
    }

    @Nonnull
    protected final Result<R> skipToNextSibling() {
        return new Result<>(Action.SKIP_TO_NEXT_SIBLING);
    }

    @Nonnull
    protected final Result<R> skipElementEnd() {
        return new Result<>(Action.SKIP_ELEMENT_END);
    }

    public abstract Result<R> visitElementStart(Element node) throws E;

    public abstract Result<R> visitElementEnd(Element node) throws E;

    public abstract Result<R> visitAttribute(Attr node) throws E;

    public abstract Result<R> visitTextNode(Text node) throws E;

    protected abstract Result<R> visitCData(CDATASection node) throws E;

    protected abstract Result<R> visitUnknown(Node node) throws E;

    /**
     * Visits the node and everything below it.
     */
    public void accept(@Nonnull final Node node) throws E {
        final Result<R> start;
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
            start = visitElementStart((Element) node);
            break;
        case Node.ATTRIBUTE_NODE:
            start = visitAttribute((Attr) node);
            break;
        case Node.TEXT_NODE:
            start = visitTextNode((Text) node);
            break;
        case Node.CDATA_SECTION_NODE:
            start = visitCData((CDATASection) node);
            break;
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
            start = visitChildren();
            break;
        default:
            start = visitUnknown(node);
        }
        if (start._action == Action.SKIP_TO_NEXT_SIBLING) {
            return;
        }
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            final NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                accept(attributes.item(i));
            }
        }
        // the children of an attribute are the text of its value, not text of the document
        if (node.getNodeType() != Node.ATTRIBUTE_NODE) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                accept(child);
            }
        }
        if (node.getNodeType() == Node.ELEMENT_NODE && start._action == Action.VISIT_CHILDREN) {
            visitElementEnd((Element) node);
        }
    }
}
