/*
 * Stand-in for the engine's libiconv.so: MPlayer loads it before libmplayer.so and calls
 * nothing in it, so it is empty.
 */
