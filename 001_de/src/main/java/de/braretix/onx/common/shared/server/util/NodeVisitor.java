package de.braretix.onx.common.shared.server.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Walks a DOM tree depth first. Each visit method tells by its {@link Result} how to go on: into
 * the children (and to the element's end), to the next sibling, into the children without
 * visiting the element's end, or to stop with a result.
 *
 * @param <R> result type
 * @param <E> exception the visit methods may throw
 */
public abstract class NodeVisitor<R, E extends Exception> {

    protected enum Action {
        VISIT_CHILDREN, SKIP_TO_NEXT_SIBLING, SKIP_ELEMENT_END, STOP
    }

    public static final class Result<R> {
        private final Action _action;
        private final R _result;

        private Result(@Nonnull final Action action, @CheckForNull final R result) {
            _action = action;
            _result = result;
        }
    }

    @Nonnull
    protected final Result<R> visitChildren() {
        return new Result<>(Action.VISIT_CHILDREN, null);
    }

    @Nonnull
    protected final Result<R> skipToNextSibling() {
        return new Result<>(Action.SKIP_TO_NEXT_SIBLING, null);
    }

    @Nonnull
    protected final Result<R> skipElementEnd() {
        return new Result<>(Action.SKIP_ELEMENT_END, null);
    }

    @Nonnull
    protected final Result<R> stop(@CheckForNull final R result) {
        return new Result<>(Action.STOP, result);
    }

    public abstract Result<R> visitElementStart(Element node) throws E;

    public abstract Result<R> visitElementEnd(Element node) throws E;

    public abstract Result<R> visitAttribute(Attr node) throws E;

    public abstract Result<R> visitTextNode(Text node) throws E;

    protected abstract Result<R> visitCData(CDATASection node) throws E;

    protected abstract Result<R> visitUnknown(Node node) throws E;

    /**
     * Visits the node and everything below it; gives the result of a stop, else null.
     */
    @CheckForNull
    public R accept(@Nonnull final Node node) throws E {
        final Result<R> result = walk(node);
        return result != null ? result._result : null;
    }

    /**
     * Null to go on with the next sibling, else the stopping result.
     */
    @CheckForNull
    private Result<R> walk(@Nonnull final Node node) throws E {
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
        if (start._action == Action.STOP) {
            return start;
        }
        if (start._action == Action.SKIP_TO_NEXT_SIBLING) {
            return null;
        }
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            final NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                final Result<R> r = walk(attributes.item(i));
                if (r != null) {
                    return r;
                }
            }
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            final Result<R> r = walk(child);
            if (r != null) {
                return r;
            }
        }
        if (node.getNodeType() == Node.ELEMENT_NODE && start._action == Action.VISIT_CHILDREN) {
            final Result<R> end = visitElementEnd((Element) node);
            if (end._action == Action.STOP) {
                return end;
            }
        }
        return null;
    }
}
