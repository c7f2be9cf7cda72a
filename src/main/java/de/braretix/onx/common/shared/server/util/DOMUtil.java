package de.braretix.onx.common.shared.server.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Util class for handling common DOM tasks.
 *
 */
public class DOMUtil
{
	/**
	 * A predicate which checks whether the given node is a CDATA node.
	 */
	public static final Predicate<Node> CDATA_PREDICATE = new Predicate<Node>()
	{
		// Null input yields false.
		@Override
		public boolean apply(@Nullable final Node input)
		{
			return input != null && input.getNodeType() == Node.CDATA_SECTION_NODE;
		}
	};

	/**
	 * Returns the textContent of the given node.
	 */
	public static final Function<Node, String> TEXT_CONTENT = new Function<Node, String>()
	{
		@Override
		public String apply(final Node input)
		{
			// Null input maps to null.
			return input != null ? input.getTextContent() : null;
		}
	};

	/**
	 * A predicate which checks whether the given node has a namespace.
	 */
	public static final Predicate<Node> HAS_NAMESPACE = new Predicate<Node>()
	{
		@Override
		public boolean apply(final Node input)
		{
			// Checks only for a prefix colon in the node name, e.g. "xs:element" is true and
			// "element" false; the namespace URI is not examined.
			return input != null && StringUtils.contains(input.getNodeName(), ':');
		}
	};

	/**
	 * UnmodifiableIterator for NodeList, which is not "Iterable".
	 *
	 */
	private static final class NodeListIterator extends UnmodifiableIterator<Node>
	{
		/**
		 * getLength is re-read on every hasNext, so nodes added or removed during iteration shift
		 * what is returned.
		 */
		private int _position = 0;
		private final NodeList _nodes;

		/**
		 * Constructor.
		 *
		 */
		public NodeListIterator(@Nonnull final NodeList nodes)
		{
			_nodes = nodes;
		}

		@Override
		public boolean hasNext()
		{
			return _position < _nodes.getLength();
		}

		@Override
		public Node next()
		{
			if (!hasNext())
			{
				throw new NoSuchElementException();
			}
			// Returns the node at the current index, then advances.
			return _nodes.item(_position++);
		}
	}

	/**
	 * Makes a DOM NodeList iterable.
	 *
	 */
	@Nonnull
	public static Iterable<Node> nodeListIterable(@Nullable final NodeList nodes)
	{
		if (nodes == null)
		{
			// A null list yields an empty iterable rather than failing.
			return ImmutableList.of();
		}
		return new Iterable<Node>()
		{
			@Override
			public Iterator<Node> iterator()
			{
				// Each call starts a fresh pass from index 0, so the iterable can be traversed
				// repeatedly.
				return new NodeListIterator(nodes);
			}
		};
	}

	/**
	 * Makes the childs of a DOM node iterable.
	 *
	 */
	@Nonnull
	public static Iterable<Node> childNodesIterable(@Nullable final Node node)
	{
		if (node == null)
		{
			return ImmutableList.of();
		}
		return new Iterable<Node>()
		{
			@Override
			public Iterator<Node> iterator()
			{
				// The child list is fetched per iterator, not when the iterable is created.
				final NodeList childs = node.getChildNodes();
				if (childs == null)
				{
					return ImmutableSet.<Node> of().iterator();
				}
				return new NodeListIterator(childs);
			}
		};
	}

	/**
	 * Filters the given set of nodes to include those which match the given predicate. If the node matches, it is added to the result.
	 * If traverseFoundNodes is true, the childs of the node are tested as well, otherwise the search does not descend into the child
	 * nodes.
	 *
	 */
	@Nonnull
	public static ImmutableList<Node> filterChildNodes(@Nonnull final Iterable<? extends Node> nodes,
													   @Nonnull final Predicate<Node> predicate,
													   final boolean traverseFoundNodes)
	{
		// With traverseFoundNodes false, only non-matching nodes are descended into, so matches
		// nested inside a match are skipped: for div inside div, only the outer div is returned.
		return filterChildNodes(
				nodes,
				predicate,
				traverseFoundNodes ? Predicates.<Node>alwaysTrue() : Predicates.not(predicate));
	}

	/**
	 * Filters the given set of nodes to include those which match the given addToResultPredicate. If the node matches, it is added to
	 * the result. The childs of the node are tested, if the traverseChildPredicate is true for the node.
	 *
	 */
	@Nonnull
	public static ImmutableList<Node> filterChildNodes(@Nonnull final Iterable<? extends Node> nodes,
													   @Nonnull final Predicate<? super Node> addToResultPredicate,
													   @Nonnull final Predicate<? super Node> traverseChildPredicate)
	{
		final ImmutableList.Builder<Node> builder = ImmutableList.builder();
		// Results are in pre-order; a node always precedes its matching descendants.
		for (final Node node : nodes)
		{
			filterChildNodes(builder, node, addToResultPredicate, traverseChildPredicate);
		}
		return builder.build();
	}

	private static void filterChildNodes(@Nonnull final ImmutableList.Builder<Node> builder,
										 @Nonnull final Node node,
										 @Nonnull final Predicate<? super Node> addToResultPredicate,
										 @Nonnull final Predicate<? super Node> traverseChildPredicate)
	{
		// Adding and descending are decided independently; a node can be added without being
		// traversed, and vice versa.
		if (addToResultPredicate.apply(node))
		{
			builder.add(node);
		}
		if (traverseChildPredicate.apply(node))
		{
			for (final Node child : childNodesIterable(node))
			{
				filterChildNodes(builder, child, addToResultPredicate, traverseChildPredicate);
			}
		}
	}

	/**
	 * Filters the given set of nodes to include those which are a leaf in the DOM graph and match the given predicate.
	 *
	 */
	@Nonnull
	public static ImmutableList<Node> findLeaves(@Nonnull final Iterable<? extends Node> nodes,
												 @Nonnull final Predicate<? super Node> predicate)
	{
		final ImmutableList.Builder<Node> builder = ImmutableList.builder();
		for (final Node node : nodes)
		{
			findLeaves(builder, node, predicate);
		}
		return builder.build();
	}

	/**
	 * Returns true if this node or any descendant was added. A node is added only when no
	 * descendant was, so for <a><b/></a> with both matching, only b is returned; if only a
	 * matches, a is returned.
	 */
	private static boolean findLeaves(@Nonnull final ImmutableList.Builder<Node> builder,
									  @Nonnull final Node node,
									  @Nonnull final Predicate<? super Node> predicate)
	{
		boolean leafFound = false;
		for (final Node child : childNodesIterable(node))
		{
			// |= still calls findLeaves for every child after one returned true; a
			// short-circuiting || would skip the remaining children.
			leafFound |= findLeaves(builder, child, predicate);
		}
		if (!leafFound && predicate.apply(node))
		{
			builder.add(node);
			return true;
		}
		return leafFound;
	}

	/**
	 * Creates a predicate which tests an elements nodename.
	 *
	 */
	@Nonnull
	public static Predicate<Node> elementTagnamePredicate(@Nonnull final Predicate<String> predicate)
	{
		return new Predicate<Node>()
		{
			@Override
			public boolean apply(final Node input)
			{
				return input != null && input.getNodeType() == Node.ELEMENT_NODE && predicate.apply(input.getNodeName());
			}
		};
	}

	/**
	 * Creates a new document, which contains only the given node.
	 *
	 */
	@Nonnull
	public static Document createDocumentFromNode(@Nonnull final Node node)
	{
		// Xerces DocumentImpl is instantiated directly, not through a JAXP factory.
		final DocumentImpl doc = new DocumentImpl();
		// A deep import copies the node and its whole subtree into the new document; the source
		// node is left in place.
		doc.appendChild(doc.importNode(node, true));
		return doc;
	}

	/**
	 * Finds the value of the attribute with the given name. If the attribute does not exist, null is returned.
	 *
	 */
	@CheckForNull
	public static String getAttributeValue(@Nonnull final Node node, @Nonnull final String attr)
	{
		final Node resultNode = getAttribute(node, attr);
		return resultNode != null ? resultNode.getNodeValue() : null;
	}

	/**
	 * search for an attribute.  If the attribute does not exist, null is returned.
	 *
	 * @param node the node containing the attribute
	 * @param attr the name of the attribute
	 * @return the attribute found, or null
	 */
	@CheckForNull
	public static Node getAttribute(@Nonnull final Node node, @Nonnull final String attr)
	{
		// getAttributes returns null for nodes other than elements.
		final NamedNodeMap attrMap = node.getAttributes();
		if (attrMap == null)
		{
			return null;
		}

		// Exact, case-sensitive lookup first.
		final Node attrNode = attrMap.getNamedItem(attr);
		if (attrNode != null)
		{
			// fast, attribute has exact given name and was found
			return attrNode;
		}

		// slow search, attribute had not the given name and the whole list has to be searched
		for (int i = 0; i < attrMap.getLength(); i++)
		{
			// The fallback ignores case, e.g. "ID" finds "id"; the first match in map order wins.
			final Node n = attrMap.item(i);
			if (attr.equalsIgnoreCase(n.getNodeName()))
			{
				return n;
			}
		}
		// not found
		return null;
	}

	/**
	 * Creates a function that looks up the given attribute from given nodes
	 *
	 */
	@Nonnull
	public static Function<Node, String> attributeFunction(@Nonnull final String attributeName)
	{
		return new Function<Node, String>()
		{
			@Override
			public String apply(final Node input)
			{
				// Null input yields null.
				return input != null ? getAttributeValue(input, attributeName) : null;
			}
		};
	}
}
