package com.dalmerel;

import androidx.core.content.FileProvider;

/**
 * Subclass of FileProvider so the app can register its own provider entry without clashing with a
 * library's.
 */
public class GenericFileProvider extends FileProvider {

}
