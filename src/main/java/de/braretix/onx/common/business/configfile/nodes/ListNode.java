/*
 * Holds a configuration list as a node that iterates and grows through a backing list of child
 * nodes. Equality, hashing and text are handed to that list, so two list nodes match only when
 * their children are equal and in the same order. The file position plays no part in any of them.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.container.business.OptionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ListNode extends AbstractConfJsonNode
    implements Iterable<ConfJsonNode> {

  private final List<ConfJsonNode> _delegateList;

  public ListNode(@Nonnull final ConfFilePosition pos) {
    this(pos, new ArrayList<ConfJsonNode>());
  }

  public ListNode(@Nullable final ConfFilePosition pos,
                  @Nonnull final List<ConfJsonNode> list) {
    super(pos);
    // The given list is kept, not copied, so later changes the caller makes to it show up in this
    // node.
    this._delegateList = list;
  }

  @Override
  public Iterator<ConfJsonNode> iterator() {
    return _delegateList.iterator();
  }

  public void add(@Nonnull final ConfJsonNode e) {
    this._delegateList.add(e);
  }

  @Nonnull
  public static <E> ListNode newListNode(@Nonnull final ConfJsonNode... args) {
    // The node is built without a position, and the arguments are copied into a new mutable list,
    // so add still works afterwards.
    return new ListNode(null, Lists.newArrayList(args));
  }

  @Override
  public ListNode assertList() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj
           || obj != null
               && obj instanceof ListNode
               && Objects.equal(_delegateList, ((ListNode)obj)._delegateList);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_delegateList);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("[");
    // Each child prints through its own toString; for example, a number 1 and a string a give [1,
    // "a"].
    Joiner.on(", ").appendTo(result, _delegateList);
    result.append("]");
    return result.toString();
  }

}
