// Stand-in for the maker's camera filter library: a sticker of a mask.
package com.momo.mcamera.mask;

public class Sticker {
}
