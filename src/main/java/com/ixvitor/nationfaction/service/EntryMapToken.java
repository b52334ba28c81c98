/*
 * Gson type token for a map from String keys to WarCoins.Entry values; its constructor always
 * throws IllegalStateException, so no instance is ever made.
 */
package com.ixvitor.nationfaction.service;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class EntryMapToken extends TypeToken<Map<String, WarCoins.Entry>> {
    EntryMapToken() {
        super();
        throw new IllegalStateException("Use o JAR completo no Forge 1.7.10.");
    }
}
