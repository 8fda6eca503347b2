package com.bralevo.odmg3;

import java.util.Map;

/**
* Marker interface for persistent maps.
*/

public interface DMap extends Map {
}
