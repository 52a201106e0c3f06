package com.renrotia.boxspring.layers;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.util.Assert;

/**
 * Collection operators processing logic.
 *
 */
public class CollectionOpUtils {
    /**
     * A property name carries its operator as a prefix or suffix made of these marks, for example
     * "+items", "items+", "++items" or "-items".
     */
    private static final String ADD = "+";

    private static final String REMOVE = "-";

    private static final String DOUBLE_ADD = ADD + ADD;

    private static final String DOUBLE_REMOVE = REMOVE + REMOVE;

    /**
     * Determines if a {@link PropertyValue} has a collection operator.
     *
     * @param value {@link PropertyValue} to check
     *
     * @return <code>true</code> if the {@link PropertyValue} has an
     * operator, <code>false</code> otherwise
     */
    public static boolean hasOp(PropertyValue value) {
        return getOp(value) != null;
    }

    /**
     * Returns the real property name of the given {@link PropertyValue}.
     * The given {@link PropertyValue} must have an operator,
     * otherwise an exception is thrown.
     *
     * @param value {@link PropertyValue} to check
     *
     * @return the name (without the operator)
     */
    public static String getRealName(PropertyValue value) {
        // Without an operator the final branch would still strip the last character, so names like
        // "items" would silently lose their trailing "s".
        Assert.isTrue(hasOp(value));
        String name = value.getName();

        // The doubled marks are tested before the single ones, otherwise "++items" would come back
        // as "+items".
        if (name.startsWith(DOUBLE_ADD)
                || name.startsWith(DOUBLE_REMOVE)) {
            return name.substring(2);
        } else if (name.startsWith(ADD)
                || name.startsWith(REMOVE)) {
            return name.substring(1);
        } else if (name.endsWith(DOUBLE_ADD)
                || name.endsWith(DOUBLE_REMOVE)) {
            return name.substring(0, name.length() - 2);
        } else {
            // Only a single trailing "+" or "-" is left at this point, so "items-" becomes
            // "items".
            return name.substring(0, name.length() - 1);
        }

    }

    /**
     * Performs the operator activity.
     *
     * @param prop              {@link PropertyValue} with the operator
     * @param existingProperties the {@link MutablePropertyValues} to
     *                          process using the operator.
     */
    @SuppressWarnings("unchecked")
    public static void processOp(PropertyValue prop,
                                 MutablePropertyValues existingProperties) {
        Assert.isTrue(hasOp(prop));
        String realName = getRealName(prop);
        Op op = getOp(prop);

        // The operator only merges when both sides are collections or both are maps; any other
        // pairing leaves the existing value untouched.
        if (existingProperties.contains(realName)) {
            PropertyValue existingProperty = existingProperties.getPropertyValue(realName);

            //Process collections
            if (existingProperty.getValue() instanceof Collection
                    && prop.getValue() instanceof Collection) {

                Collection existingCollection = (Collection) existingProperty.getValue();
                Collection newCollection = (Collection) prop.getValue();

                switch (op) {
                    case PREPEND:
                        // Only a List keeps insertion position, so for other collections
                        // prepending falls back to a plain addAll whose order depends on the
                        // collection type.
                        if (existingCollection instanceof List) {
                            ((List) existingCollection).addAll(0, newCollection);
                        } else {
                            existingCollection.addAll(newCollection);
                        }
                        break;
                    case APPEND:
                        existingCollection.addAll(newCollection);
                        break;
                    case REMOVE:
                        existingCollection.removeAll(newCollection);
                        break;
                    default:
                        break;
                }

                //Process maps
            } else if (existingProperty.getValue() instanceof Map
                    && prop.getValue() instanceof Map) {

                Map existingMap = (Map) existingProperty.getValue();
                Map newMap = (Map) prop.getValue();

                // Maps have no order to prepend into, so both add operators put all entries and
                // new keys overwrite existing ones.
                switch (op) {
                    case PREPEND:
                    case APPEND:
                        existingMap.putAll(newMap);
                        break;
                    case REMOVE:
                        // Removal is by key only; the values in the given map are ignored.
                        for (Object key : newMap.keySet()) {
                            existingMap.remove(key);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (shouldCreateProperty(prop)) {
            existingProperties.addPropertyValue(new PropertyValue(realName, prop.getValue()));
        }
    }

    /**
     * Only "+" forms create a missing property; "-" forms never do.
     */
    private static boolean shouldCreateProperty(PropertyValue prop) {
        //Returns true if the property has to be defined, even if it didn't exist before
        return (prop.getName().startsWith(ADD) || prop.getName().endsWith(ADD))
                ;
    }

    //Determines the operator from the prefix or suffix of the property name
    static Op getOp(PropertyValue prop) {
        // A leading "+" that is not "++" appends, as does any trailing "+" or "++"; only a leading
        // "++" prepends. A trailing "++" is therefore an append, not a prepend.
        if ((prop.getName().startsWith(ADD) && !prop.getName().startsWith(DOUBLE_ADD))
                || prop.getName().endsWith(DOUBLE_ADD)
                || prop.getName().endsWith(ADD)) {
            return Op.APPEND;
        } else if (prop.getName().startsWith(DOUBLE_ADD)) {
            return Op.PREPEND;
        } else if (prop.getName().startsWith(REMOVE)
                || prop.getName().endsWith(REMOVE)) {
            return Op.REMOVE;
        } else {
            return null;
        }
    }

    /**
     * Creates a replacement for the given property, because the operator
     * will be removed. The operator neccessary to create the property
     * will only removed if needed.
     *
     * @param prop {@link PropertyValue} to check
     *
     * @return {@link PropertyValue} with name and value, but without
     * the operator, or null if no replacement is required.
     */
    public static PropertyValue createReplacementProperty(PropertyValue prop) {
        // Names with a "-" operator get no replacement, so the caller drops the property entirely.
        if (shouldCreateProperty(prop)) {
            return new PropertyValue(getRealName(prop), prop.getValue());
        }
        return null;
    }
}
