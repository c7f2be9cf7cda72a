// Stand-in for the maker's JWT library (on jose4j): where the bytes of a key come from (read on
// every load, so a changed key is taken up).
package de.braretix.jwtfilter.keys;

import java.util.Optional;

import javax.annotation.Nonnull;

@FunctionalInterface
public interface KeyMaterialProvider {

    @Nonnull
    Optional<byte[]> loadKeyMaterial();
}
