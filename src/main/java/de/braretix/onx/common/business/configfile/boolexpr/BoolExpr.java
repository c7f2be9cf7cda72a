/*
 * Root of an immutable boolean-expression tree whose nodes carry a config position. Factories
 * build constants, variables, negations, conjunctions and disjunctions, collapsing the empty and
 * one-element cases. eval(EvalContext) replaces each variable with whatever the context returns
 * and folds the result. simplify uses a context that keeps variables, while eval(BoolContext) maps
 * each variable to TRUE or FALSE and demands a constant result. Substitution, used-variable
 * collection and predicate tests run through accept with a visitor.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for boolean expression.
 */
public abstract class BoolExpr extends AbstractConfNode {

    BoolExpr(@Nullable ConfFilePosition pos){
    	super(pos);
    }

    /**
     * Function form of simplify, for code that takes a Guava Function.
     */
    public static final Function<BoolExpr, BoolExpr> SIMPLIFY = new NullPermeableFunction<BoolExpr, BoolExpr>() {
        @Override
		protected BoolExpr applySafe(BoolExpr input) {
            return input.simplify();
        }
    };

    /**
     * Function form of usedVariables; GET_USED_VARIABLES below computes the same thing.
     */
    public static final Function<BoolExpr, ImmutableSet<NameAndParam>> USED_VARIABLES = new NullPermeableFunction<BoolExpr, ImmutableSet<NameAndParam>>() {
        @Override
		protected ImmutableSet<NameAndParam> applySafe(BoolExpr input) {
            return input.usedVariables();

        }
    };
    
    /**
     * Evaluation of a boolean expression to true or false.
     */
    public final boolean eval(@Nonnull BoolContext context) throws EvalException {
        // Each variable is looked up by its name-and-param and replaced with the TRUE or FALSE
        // constant, so no unresolved variable is left in the tree.
        BoolExpr result = eval( (EvalContext) varExpr -> {
            return context.getValueOf(varExpr.getVarName())
                ? TRUE
                : FALSE;
        });
        if (TRUE.equals(result)){
            return true;
        }
        if (FALSE.equals(result)){
            return false;
        }
        // Reached when the evaluated tree equals neither constant; the message quotes what
        // remained.
        throw new EvalException("\""+result+"\" can't be resolved to true or false");
    }
    

    /**
     * Evaluates the expression as far as the context resolves its variables.
     * 
     * The result may still contain variables; the method {@link #eval(BoolContext)} must be
     * called to get a boolean.
     */
    @Nonnull
    public abstract BoolExpr eval(@Nonnull EvalContext context) throws EvalException;
    
    /**
     * Partial evaluation with a context that returns each variable unchanged, so only the folding
     * done by the node types takes effect; for example (a and TRUE) simplifies to a. Since this
     * method declares nothing while calling eval, EvalException is unchecked.
     */
    @Nonnull 
    public final BoolExpr simplify(){
        return this.eval(new EvalContext(){
            @Override
            public BoolExpr eval(VarExpr varExpr) {
                return varExpr;    
            }
        });
    }
    
    /**
     * Variables absent from the map reach the function as a null result.
     */
    @Nonnull
    public final BoolExpr substitute(@Nonnull  Map<NameAndParam, ? extends BoolExpr> subsMap){
        return substitute(subsMap::get);
    }
    
    @Nonnull 
    public final BoolExpr substitute(@Nonnull  Function<? super NameAndParam,? extends BoolExpr> substitudeFunction){
        return this.accept(new SubstituteBoolExprVisitor(substitudeFunction));
    }
        
    /**
     * Wraps substitute(subsMap) as a Guava Function, so a whole collection of expressions can be
     * rewritten with one map.
     */
    @Nonnull 
    public static Function<BoolExpr,BoolExpr> substitudeFunction(@Nonnull  Map<NameAndParam, ? extends BoolExpr> subsMap){
        return new NullPermeableFunction<BoolExpr,BoolExpr>(){          
            @Override
            protected BoolExpr applySafe(BoolExpr input) {
                return input.substitute(subsMap);
            }        
        };
    }

    public abstract void checkVariables(Set<String> allowedVariables) throws LoadConfigFileException;

    @Override
    public abstract String toString();
    @Override
    public abstract boolean equals(Object obj);
    @Override
    public abstract int hashCode();
    
    /**
     * The shared constants have no position; eval(BoolContext) and AndExpr test results against
     * them with equals, not identity.
     */
    public static final BoolExpr FALSE = falseConst(null);
    public static final BoolExpr TRUE = trueConst(null);

    public static final Function<BoolExpr, ImmutableSet<NameAndParam>> GET_USED_VARIABLES = new NullPermeableFunction<BoolExpr, ImmutableSet<NameAndParam>>() {
        @Override
		protected ImmutableSet<NameAndParam> applySafe(BoolExpr boolExpr) {
            return boolExpr.usedVariables();
        }
    };
    
    /**
     * The array is copied into an ImmutableSet first, so duplicates collapse: and(pos, a, a)
     * yields just a.
     */
    @Nonnull
    public static BoolExpr and(@Nullable ConfFilePosition pos, @Nonnull BoolExpr... es){
        return and(pos, ImmutableSet.copyOf(es));
    }

    @Nonnull
    public static BoolExpr and(@Nonnull BoolExpr... es){
        return and(null, es);
    }
    
    /**
     * Empty input gives TRUE at pos, and a single element is returned as is, without pos. With
     * more elements the size check looks at the input, not the deduplicated set, so a list [a, a]
     * gives an AndExpr over {a}. The iterable is traversed twice, once here and once by copyOf.
     */
    @Nonnull
    public static BoolExpr and(@Nullable ConfFilePosition pos, @Nonnull Iterable<? extends BoolExpr> es){
        Iterator<? extends BoolExpr> it = es.iterator();
        if (!it.hasNext()){
            return trueConst(pos);
        } else {
            BoolExpr first = it.next();
            if (!it.hasNext()){
                return first;
            } else {
                return new AndExpr(pos, ImmutableSet.copyOf(es));
            }
        }
    }

    @Nonnull
    public static BoolExpr and(@Nonnull Iterable<? extends BoolExpr> es){
        return and(null, es);
    }
    
    @Nonnull
    public static ConstExpr trueConst(@Nullable ConfFilePosition pos){
        return new ConstExpr(pos, true);
    }
    
    @Nonnull
    public static ConstExpr falseConst(@Nullable ConfFilePosition pos){
        return new ConstExpr(pos, false);
    }
    
    @Nonnull
    public static NotExpr not(@Nullable ConfFilePosition pos,@Nonnull BoolExpr e){
        return new NotExpr(pos, e);
    } 
    
    @Nonnull
    public static NotExpr not(@Nonnull BoolExpr e){
        return not(null, e);
    }
    
    @Nonnull
    public static VarExpr var(@Nullable ConfFilePosition pos,@Nonnull String varName){
        return var(pos, varName, null);
    } 
   
    @Nonnull
    public static VarExpr var(@Nullable ConfFilePosition pos,@Nonnull String varName, @Nullable String param){
        return var(pos, new NameAndParam(varName, param));
    } 
    
    @Nonnull
    public static VarExpr var(@Nonnull Authority authority){
        return var(authority.getNameAndParam());
    } 
    
    @Nonnull
    public static VarExpr var(@Nonnull NameAndParam nameAndParam){
        return var(null, nameAndParam);
    } 

    @Nonnull
    private static VarExpr var(@Nullable ConfFilePosition pos, @Nonnull NameAndParam nameAndParam) {
        return new VarExpr(pos, nameAndParam);
    }

    @Nonnull
    public static BoolExpr var(@Nonnull String varName){
        return var(null, varName);
    } 
    
    @Nonnull
    public static BoolExpr or(@Nullable ConfFilePosition pos,@Nonnull BoolExpr... es){
        return or( pos,ImmutableSet.copyOf(es));
    }
    
    /**
     * Mirrors and(): empty input gives FALSE at pos, one element is returned unchanged, and more
     * elements give an OrExpr over the deduplicated set.
     */
    @Nonnull
    public static BoolExpr or(@Nullable ConfFilePosition pos, @Nonnull Iterable<? extends BoolExpr> es){
        Iterator<? extends BoolExpr> it = es.iterator();
        if (!it.hasNext()){
            return falseConst(pos);
        } else {
            BoolExpr first = it.next();
            if (!it.hasNext()){
                // boolean optimization; simplify if possible
                return first;
            } else {
                return new OrExpr(pos, ImmutableSet.copyOf(es));
            }
        }
    }

    @Nonnull
    public static BoolExpr or(@Nonnull BoolExpr... es){
        return or(null, es);
    }

    @Nonnull
    public static BoolExpr or(@Nonnull Iterable<? extends BoolExpr> es){
        return or(null, es);
    }
    
    
    /**
     * Compares two expressions by full truth table. Each distinct variable gets one bit (1, 2, 4,
     * ...), and every i below 2^n is one assignment in which a variable is true if its bit is set
     * in i. With x→1 and y→2, maxCount is 4 and i = 2 makes only y true. With no variables,
     * maxCount is 1 and a single comparison runs. The 16-variable cap bounds the loop at 65536
     * rows.
     */
    @VisibleForTesting
    public static boolean boolEquals(@Nonnull BoolExpr a, @Nonnull BoolExpr b){
        Set<NameAndParam> vars = new HashSet<>();
        vars.addAll(a.usedVariables());
        vars.addAll(b.usedVariables());
        if (vars.size() > 16){
            throw new IllegalArgumentException("Only 16 varibales are allowed");
        }
        ImmutableMap.Builder<NameAndParam, Integer> varBitsBuilder = ImmutableMap.builder();
        int bit = 1;
        for (NameAndParam var: vars){
            varBitsBuilder.put(var, bit);
            bit = bit << 1;
        }
        int maxCount = bit;
        ImmutableMap<NameAndParam, Integer> varBits = varBitsBuilder.build();
        for (int i=0;i< maxCount;++i){
            BoolContext context = new EqualsContext(varBits, i);
            // Both sides get the same context. An EvalException from either is rethrown as
            // IllegalStateException, because every variable they use has an assigned bit.
            try {
                if (a.eval(context) != b.eval(context)){
                    return false;
                }
            } catch (EvalException e) {
                throw new IllegalStateException("this should never happen");
            }
        }
        return true;
    }

    @Nonnull
    public final ImmutableSet<NameAndParam> usedVariables(){
        return this.accept(UsedVariablesBoolExprVisitor.INSTANCE);
    }
    
    
    /**
     * One truth-table row for boolEquals: a variable is true when its assigned bit is set in _i.
     * Equality and hashing use the bit map together with the row number.
     */
    private static final class EqualsContext implements ImmutableBoolContext{
        private final ImmutableMap<NameAndParam, Integer> _varBits;
        private final int _i;
        private final Object[] _hashObjects;
        public EqualsContext(@Nonnull ImmutableMap<NameAndParam, Integer> varBits, int i) {
            this._varBits = varBits;
            this._i = i;
            this._hashObjects = new Object[]{varBits, i};
        }
        @Override
        public boolean getValueOf(NameAndParam variableName) throws EvalException {
            // For example, with bits x→1 and y→2 and _i = 3, both x and y read true.
            return (_varBits.get(variableName)&_i) != 0;
        }
        
        @Override
        public int hashCode(){
            return Arrays.hashCode(_hashObjects);
        }
        
        @Override
        public boolean equals(Object obj){
            return this == obj
                || (obj != null
                    && obj instanceof EqualsContext)
                    && Arrays.equals(_hashObjects, ((EqualsContext)obj)._hashObjects);
        }
    }
    
    
    /**
     * Check if any of the nested top most {@link VarExpr} fulfills the predicate.
     */
    public boolean test(@Nonnull Predicate<VarExpr> stopPredicate) {
        return this.accept(new PredicateBoolExprVisitor(stopPredicate));
    }
    
	@Nonnull
    public abstract <T> T accept(@Nonnull BoolExprVisitor<T> visitor);
	
	/**
	 * Returns the shared constants rather than new ones, so the result has no position.
	 */
	@Nonnull
	public static BoolExpr valueOf(boolean b){
	   return b ? TRUE : FALSE;
	}
	
    /**
     * A null Boolean counts as false.
     */
    @Nonnull
    public static BoolExpr valueOf(@Nullable Boolean b){
        return valueOf(Boolean.TRUE.equals(b));
    }

}
