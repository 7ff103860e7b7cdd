// Stand-in for Brigadier's Message (not the real library): a text-bearing message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
