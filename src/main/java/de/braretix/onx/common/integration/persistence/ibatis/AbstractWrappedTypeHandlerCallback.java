package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractWrappedTypeHandlerCallback<T, I> extends AbstractTypeHandlerCallback<I> {

    /**
     * The exact parameter type looked up on _clz; getConstructor matches declared types only, so a
     * constructor taking a supertype of T is not found.
     */
    private final Class<T> _encapsulatedClass;

    protected AbstractWrappedTypeHandlerCallback(@Nonnull final Class<T> encapsulatedClass, @Nonnull final Class<I> clz, final int sqlType) {
        super(clz, sqlType);
        this._encapsulatedClass = encapsulatedClass;
    }

    @CheckForNull
    protected abstract T parseWrappedValue(@Nonnull String value);

    @Override
    protected final I parseValue(final String s) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return create(parseWrappedValue(s));
    }

    @CheckForNull
    private I create(@Nullable final T id) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // A null inner value gives a null result instead of a wrapper, so subclasses can return
        // null for an absent value.
        if (id == null) {
            return null;
        }
        return _clz.getConstructor(this._encapsulatedClass).newInstance(id);
    }

    @CheckForNull
    protected abstract T getWrappedValue(@Nonnull ResultGetter getter) throws SQLException;

    @Override
    protected final I getValue(final ResultGetter getter) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, SQLException {
        return create(getWrappedValue(getter));
    }

    @Override
    protected final void setValue(final ParameterSetter setter, final I parameter) throws SQLException {
        final T id = extractWrappedValue(parameter);
        if (id == null) {
            // Uses the sqlType passed to the constructor, because no inner value exists from which
            // the type could be taken.
            setter.setNull(this._sqlType);
        } else {
            setWrappedValue(setter, id);
        }
    }

    protected abstract void setWrappedValue(@Nonnull ParameterSetter setter, @Nonnull T id) throws SQLException;

    @CheckForNull
    protected abstract T extractWrappedValue(@Nonnull I parameter);

}
