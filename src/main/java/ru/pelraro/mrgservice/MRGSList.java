package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * A list of Objects.
 */
public class MRGSList extends ArrayList<Object> {
}
