/*
 * Base type whose equality and hash code rest on one name string, which must be non-null for
 * equals and hashCode to work.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.contact;

public abstract class NamedEntity
{
    private String name;

    protected NamedEntity(final String pName)
    {
        name = pName;
    }

    public boolean equals(final Object pObject)
    {
        if (pObject instanceof NamedEntity)
        {
            return ((NamedEntity) pObject).name.equals(name);
        }

        // An object that is not a NamedEntity falls back to identity, so it never compares equal.
        return super.equals(pObject);
    }

    public final String getEntityName()
    {
        return name;
    }

    public int hashCode()
    {
        return name.hashCode();
    }
}
