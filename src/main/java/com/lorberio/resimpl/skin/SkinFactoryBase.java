package com.lorberio.resimpl.skin;

/**
 * Empty abstract base with no members of its own.
 */
public abstract class SkinFactoryBase {
}
