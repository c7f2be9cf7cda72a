/*
 * Holds a configuration object as a node whose keys are string nodes that may repeat, kept in
 * insertion order in a multimap. put appends a pair, get returns every value stored for a key, and
 * entryList gives all pairs in the order they were put.
 */
package de.braretix.onx.common.business.configfile.nodes;

import com.google.common.base.Joiner;
import com.google.common.collect.LinkedListMultimap;

import de.braretix.onx.common.business.configfile.AbstractConfJsonNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.container.business.OptionType;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class MapNode extends AbstractConfJsonNode {

  /**
   * For example, putting a=1, b=2 and then a=3 yields the entries a=1, b=2, a=3, and get(a) gives
   * [1, 3]. A key that was never put gives an empty list.
   */
  private final LinkedListMultimap<StringNode, ConfJsonNode> _delegateMap =
      LinkedListMultimap.<StringNode, ConfJsonNode> create();

  public MapNode(@Nonnull final ConfFilePosition pos) {
    super(pos);
  }

  public void put(@Nonnull final StringNode key, @Nonnull final ConfJsonNode value) {
    _delegateMap.put(key, value);
  }

  @Nonnull
  public List<Map.Entry<StringNode, ConfJsonNode>> entryList() {
    return this._delegateMap.entries();
  }

  @Nonnull
  public List<ConfJsonNode> get(@Nonnull final StringNode key) {
    return this._delegateMap.get(key);
  }

  @Override
  public MapNode assertMap() throws OptionType.OptionTypeException {
    return this;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("{");
    // Values are grouped per key in order of first insertion, so the example above prints {"a":[1,
    // 3], "b":[2]}.
    Joiner.on(", ").withKeyValueSeparator(":").appendTo(result, _delegateMap.asMap());
    result.append("}");
    return result.toString();
  }

}
