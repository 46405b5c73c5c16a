/*
 * Reaches Minecraft and Fabric API types only through reflection. Each lookup takes a
 * space-separated list of candidate names and uses the first that resolves, and the classes and
 * methods found are cached in TYPES and METHODS. On top of call, field and make, it registers
 * event listeners through dynamic proxies, checks command permissions, maps block states to
 * uppercase ids and renders Component trees into native chat text. Static fields are initialised
 * in textual order, so METHODS and TYPES must stay above the first field that calls type.
 */
package fr.valrirex.neoantixray;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

final class FabricBridge {
    /**
     * Cache key for call, made of the owner class, the raw name list and the runtime classes of
     * the arguments. The same names called with differently typed arguments therefore resolve
     * separately.
     */
    private record Signature(Class<?> owner, String method, List<Class<?>> params) { }

    private static final Map<Signature, Method> METHODS = new ConcurrentHashMap<>();
    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    private FabricBridge() {
    }

    static Class<?> type(String names) {
        // Cached under the full name string. If no name loads, the exception leaves
        // computeIfAbsent without storing anything, so the next request tries again.
        return TYPES.computeIfAbsent(names, raw -> {
            for (String name : raw.split(" ")) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException ignored) {
                }
            }
            throw new IllegalStateException("Missing Fabric class " + raw);
        });
    }

    static boolean present(String name) {
        try {
            // Checks for the class without initialising it, unlike type.
            Class.forName(name, false, FabricBridge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException missing) {
            return false;
        }
    }

    private static boolean defines(Class<?> owner, String method, Class<?>... params) {
        try {
            owner.getMethod(method, params);
            return true;
        } catch (NoSuchMethodException missing) {
            return false;
        }
    }

    private static boolean accepts(Class<?> expected, Class<?> actual) {
        // Only int and boolean get boxed matches, so an argument meant for any other primitive
        // parameter will not match.
        return expected.isAssignableFrom(actual) ||
                expected == Integer.TYPE && actual == Integer.class ||
                expected == Boolean.TYPE && actual == Boolean.class;
    }

    static Object call(Object target, String names, Object... values) {
        // Passing a Class as target selects a static method on that class, and invoke then gets
        // null as its receiver.
        Class<?> owner = target instanceof Class<?> type ? type : target.getClass();
        List<Class<?>> params = new ArrayList<>(values.length);
        // Arguments must be non-null, since their classes form the lookup key.
        for (Object value : values) params.add(value.getClass());
        Method method = METHODS.computeIfAbsent(new Signature(owner, names, params), signature -> {
            for (String name : names.split(" ")) {
                // Names are tried in the order given. For each name, the first public method with
                // the same arity whose parameters accept every argument wins. Example: "getEntity
                // method_9228" picks getEntity if it exists and otherwise method_9228.
                for (Method candidate : owner.getMethods()) {
                    if (candidate.getName().equals(name) && candidate.getParameterCount() == values.length) {
                        Class<?>[] expected = candidate.getParameterTypes();
                        int index = 0;
                        while (index < expected.length && accepts(expected[index], params.get(index))) index++;
                        if (index == expected.length) {
                            candidate.trySetAccessible();
                            return candidate;
                        }
                    }
                }
            }
            // Thrown inside computeIfAbsent, so a miss is not cached. allowed relies on this
            // IllegalArgumentException to detect a missing method.
            throw new IllegalArgumentException("Missing method " + owner.getSimpleName() + "." + names);
        });
        try {
            return method.invoke(target instanceof Class<?> ? null : target, values);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Failed to call " + method, failure);
        }
    }

    static Object field(Class<?> owner, String names) {
        for (String name : names.split(" ")) {
            try {
                // Reads a public static field; a name that is absent or unreadable moves on to the
                // next one.
                return owner.getField(name).get(null);
            } catch (ReflectiveOperationException missing) {
            }
        }
        throw new IllegalArgumentException("Missing field " + names);
    }

    static Object make(Class<?> owner, Object... values) {
        for (Constructor<?> constructor : owner.getConstructors()) {
            if (constructor.getParameterCount() == values.length) {
                try {
                    // An argument-type mismatch surfaces as IllegalArgumentException and moves on
                    // to the next constructor of the same arity. An exception thrown by the
                    // constructor itself arrives wrapped as InvocationTargetException and becomes
                    // IllegalStateException.
                    return constructor.newInstance(values);
                } catch (IllegalArgumentException ignored) {
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException(failure);
                }
            }
        }
        throw new IllegalArgumentException("No constructor for " + owner);
    }

    static void listen(String owner, String event, String nested, Function<Object[], Object> callback) {
        // Example: owner X with nested Y resolves net.fabricmc.fabric.api.X and its member type
        // X$Y. An empty nested uses X itself as the listener interface.
        Class<?> api = type("net.fabricmc.fabric.api." + owner);
        Class<?> listener = nested.isEmpty() ? api : type(api.getName() + "$" + nested);
        Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class[]{listener}, (instance, method, arguments) -> {
            // Object methods are answered on the proxy itself by identity, so registries can store
            // and compare it. Every other interface method goes to callback with its raw argument
            // array, and the callback's return value becomes the method's result.
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "hashCode" -> System.identityHashCode(instance);
                    case "equals" -> instance == arguments[0];
                    default -> "NeoAntiXray " + event;
                };
            }
            return callback.apply(arguments);
        });
        // The proxy is registered through the register method of the static field named by event.
        call(field(api, event), "register", proxy);
    }

    static boolean allowed(Object source) {
        try {
            // A source whose class name lacks the net.minecraft.class_ prefix is checked through
            // its permissions object against COMMANDS_GAMEMASTER.
            if (!source.getClass().getName().startsWith("net.minecraft.class_")) {
                Object permission = field(type("net.minecraft.server.permissions.Permissions"), "COMMANDS_GAMEMASTER");
                return (Boolean) call(call(source, "permissions"), "hasPermission", permission);
            }
            try {
                // Passes the int 2 to whichever listed method exists. If none of those names
                // exist, call throws IllegalArgumentException, and the permission-object lookup
                // below is used instead.
                return (Boolean) call(source, "method_9259 method_64475 method_5687", 2);
            } catch (IllegalArgumentException oldOperatorLevelMethod) {
                Object permission = field(type("net.minecraft.class_12099"), "field_63210");
                return (Boolean) call(call(source, "method_75037 method_75004"), "hasPermission", permission);
            }
        } catch (RuntimeException unavailable) {
            return false;
        }
    }

    /**
     * Each of these constants fails class initialisation if none of its candidate names resolves.
     */
    private static final Class<?> TEXT = type("net.minecraft.network.chat.Component net.minecraft.class_2561");
    static final Class<?> POS = type("net.minecraft.core.BlockPos net.minecraft.class_2338");
    static final Object PASS = field(type("net.minecraft.world.InteractionResult net.minecraft.class_1269"), "PASS field_5811");
    private static final Object BLOCKS = field(type("net.minecraft.core.registries.BuiltInRegistries net.minecraft.class_7923 net.minecraft.class_2378"), "BLOCK field_41175 field_11146");
    private static final Map<Object, String> BLOCK_IDS = new IdentityHashMap<>();

    static String block(Object state) {
        Object block = call(state, "getBlock method_26204");
        // Cached per block object by identity, so the registry is queried once per block. Example:
        // a key of minecraft:diamond_ore becomes DIAMOND_ORE, while keys from other namespaces
        // keep their prefix in upper case.
        return BLOCK_IDS.computeIfAbsent(block, value -> {
            String id = call(BLOCKS, "getKey method_10221", value).toString();
            return id.replace("minecraft:", "").toUpperCase(Locale.ROOT);
        });
    }

    /**
     * Version flags are probed once, and render and reply branch on them instead of catching
     * failures per message.
     */
    private static final boolean MODERN_TEXT = defines(TEXT, "literal", String.class) ||
            defines(TEXT, "method_43470", String.class);
    private static final Class<?> MUTABLE = type("net.minecraft.network.chat.MutableComponent net.minecraft.class_5250");
    private static final boolean DIRECT_COLOR = defines(MUTABLE, "withColor", Integer.TYPE) ||
            defines(MUTABLE, "method_54663", Integer.TYPE);
    /**
     * True only when neither name of the per-action run-command class is present, which selects
     * the single click and hover event classes below.
     */
    private static final boolean LEGACY_EVENTS = !present("net.minecraft.network.chat.ClickEvent$RunCommand") &&
            !present("net.minecraft.class_2558$class_10609");
    private static final boolean DIRECT_REPLY = defines(type("net.minecraft.commands.CommandSourceStack net.minecraft.class_2168"),
            "method_9226", TEXT, Boolean.TYPE);

    static Object render(Component model) {
        // Builds the literal text through a static factory or, when no factory exists, through a
        // constructor.
        Object message = MODERN_TEXT ? call(TEXT, "literal method_43470", model.value()) : make(type("net.minecraft.class_2585"), model.value());
        if (DIRECT_COLOR) {
            call(message, "withColor method_54663", model.color());
        } else {
            // Without a direct color setter, the color is applied by building a color object,
            // deriving a style from the current one and setting it back.
            Object color = call(type("net.minecraft.class_5251"), "method_27717", model.color());
            Object style = call(call(message, "method_10866"), "method_27703", color);
            call(message, "method_10862", style);
        }
        if (model.click() != null || model.hover() != null) {
            // Each with-call's returned style is carried forward and set on the message once, at
            // the end of this block.
            Object style = call(message, "getStyle method_10866");
            if (!LEGACY_EVENTS) {
                if (model.click() != null) {
                    // Only suggest_command picks the suggest class; every other action takes the
                    // run-command class.
                    Class<?> clickType = type(model.click().action().equals("suggest_command") ?
                            "net.minecraft.network.chat.ClickEvent$SuggestCommand net.minecraft.class_2558$class_10610" :
                            "net.minecraft.network.chat.ClickEvent$RunCommand net.minecraft.class_2558$class_10609");
                    style = call(style, "withClickEvent method_10958", make(clickType, model.click().value()));
                }
                if (model.hover() != null) {
                    Class<?> hoverType = type("net.minecraft.network.chat.HoverEvent$ShowText net.minecraft.class_2568$class_10613");
                    // Hover text is rendered recursively under the same rules.
                    style = call(style, "withHoverEvent method_10949", make(hoverType, render(model.hover())));
                }
            } else {
                if (model.click() != null) {
                    Object action = field(type("net.minecraft.class_2558$class_2559"), model.click().action().equals("suggest_command") ? "field_11745" : "field_11750");
                    style = call(style, "method_10958", make(type("net.minecraft.class_2558"), action, model.click().value()));
                }
                if (model.hover() != null) {
                    Object action = field(type("net.minecraft.class_2568$class_5247"), "field_24342");
                    style = call(style, "method_10949", make(type("net.minecraft.class_2568"), action, render(model.hover())));
                }
            }
            call(message, "setStyle method_10862", style);
        }
        // Children are rendered recursively and appended in order, so each node keeps its own
        // color and events.
        for (Component child : model.children()) call(message, "append method_10852", render(child));
        return message;
    }

    static Object recipient(Object source) {
        Object entity = call(source, "getEntity method_9228");
        // Returns null for any source whose entity is not a server player, such as a source with
        // no entity.
        return type("net.minecraft.server.level.ServerPlayer net.minecraft.class_3222").isInstance(entity) ? entity : null;
    }

    static void reply(Object source, Component message) {
        Object recipient = recipient(source);
        if (recipient != null) {
            // A player source gets the message only when allowed passes; otherwise nothing is
            // sent.
            if (allowed(recipient)) message(recipient, message);
            return;
        }
        Object text = render(message);
        // DIRECT_REPLY picks the overload that takes the text itself; otherwise the text is
        // wrapped in a Supplier for the other form.
        if (DIRECT_REPLY) {
            call(source, "method_9226", text, false);
        } else {
            call(source, "sendSuccess method_9226", (Supplier<Object>) () -> text, false);
        }
    }

    static void message(Object player, Component message) {
        call(player, "sendSystemMessage method_7353", render(message), false);
    }

    static UUID uuid(Object player) {
        return (UUID) call(player, "getUUID method_5667");
    }

    static String name(Object player) {
        return (String) call(player, "getScoreboardName method_5820");
    }
}
