/*
 * Builds and generates a login token for a person. The claims get the given lifetime, the person
 * id as subject and, when a tenant is given, a tenantId claim holding its string form. The
 * encrypted generator bean produces the token, and its JoseException or key loading failure is
 * rethrown as the unchecked JwtConfigurationException.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.lang.JoseException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JwtServiceImpl implements JwtService {

    private final JwtGenerator _jwtGenerator;

    public JwtServiceImpl(@Qualifier("encryptedJwtGenerator") final JwtGenerator jwtGenerator) {
        _jwtGenerator = jwtGenerator;
    }

    @Override
    @Nonnull
    public String createLoginJWT(PersonId personId, @Nullable TenantId tenantId, int lifetime) {
        final JwtClaimsBuilder claimsBuilder = new JwtClaimsBuilder().withLifetime(lifetime)
                .withSubject(personId.toString());
        if (tenantId != null) {
            claimsBuilder.withCustomClaim("tenantId", tenantId.asString());
        }
        try {
            return _jwtGenerator.generateJWT(claimsBuilder);
        } catch (JoseException | JwtKeyLoadingException e) {
            throw new JwtConfigurationException(e);
        }
    }

}
