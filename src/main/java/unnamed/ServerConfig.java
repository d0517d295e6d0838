/*
 * Holds the host that ServerConnection dials and reports whether the screen is wider than it is
 * tall.
 */
package unnamed;

import core.GameCanvas;

public final class ServerConfig {

    public static String serverHost = "203.0.113.10";

        public static boolean isLandscape() {
            return GameCanvas.height < GameCanvas.width;
        }
    }
