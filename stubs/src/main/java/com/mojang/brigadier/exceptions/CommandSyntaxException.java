// Stand-in for brigadier's CommandSyntaxException: thrown when a command line matches no usable node.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
