// Stand-in for the Paper server API's PersistentDataType: the value kinds a PersistentDataContainer stores.
package org.bukkit.persistence;

/**
 * Lacks Paper's toPrimitive and fromPrimitive and most of its constants.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = of(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = of(Integer.class);
    PersistentDataType<Long, Long> LONG = of(Long.class);
    PersistentDataType<Double, Double> DOUBLE = of(Double.class);
    PersistentDataType<String, String> STRING = of(String.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = of(byte[].class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    private static <T> PersistentDataType<T, T> of(Class<T> type) {
        return new PersistentDataType<>() {
            public Class<T> getPrimitiveType() {
                return type;
            }

            public Class<T> getComplexType() {
                return type;
            }
        };
    }
}
