// Stand-in for Brigadier's CommandExceptionType (not the real library): marker for kinds of command exceptions.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
