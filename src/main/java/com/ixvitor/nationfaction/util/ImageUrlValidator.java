/*
 * Checks a player-supplied image URL against the configured protocol and host rules and returns a
 * normalized form, or an empty string for blank input; every rejection is an
 * IllegalArgumentException with a user-facing message.
 */
package com.ixvitor.nationfaction.util;

import com.ixvitor.nationfaction.config.FactionConfig;

import java.net.URI;

public final class ImageUrlValidator {
    private ImageUrlValidator() {}

    public static String validate(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "";
        if (raw.length() > 512) {
            throw new IllegalArgumentException("A URL ultrapassa 512 caracteres.");
        }
        try {
            URI uri = new URI(raw.trim());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // URIs without a host, such as relative paths or mailto: links, are rejected here.
            if (scheme == null || host == null) throw new IllegalArgumentException("URL invalida.");
            if (FactionConfig.imageHttpsOnly && !"https".equalsIgnoreCase(scheme)) {
                throw new IllegalArgumentException("Use uma URL HTTPS.");
            }
            if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
                throw new IllegalArgumentException("Protocolo nao permitido.");
            }
            if (!FactionConfig.hostAllowed(host)) {
                throw new IllegalArgumentException("Host de imagem nao permitido pela configuracao.");
            }
            // Imgur page links are rewritten to the direct image host
            if (("imgur.com".equalsIgnoreCase(host) || "www.imgur.com".equalsIgnoreCase(host)) && uri.getPath() != null) {
                String path = uri.getPath();
                if (path.matches("/[A-Za-z0-9]+(?:\\.(?:png|jpe?g|gif))?")) {
                    if (!path.matches(".*\\.(?:png|jpe?g|gif)$")) path += ".png";
                    return "https://i.imgur.com" + path;
                }
            }
            return uri.toASCIIString();
        } catch (IllegalArgumentException exception) {
            // Rethrown as is so the specific messages above reach the caller; URI syntax errors
            // get a generic message instead.
            throw exception;
        } catch (Exception exception) {
            throw new IllegalArgumentException("URL de imagem invalida.");
        }
    }
}
