/*
 * Holds a contact's first, middle, last and display name, and derives full and short forms from
 * them. getFullName and getShortName choose between the display name and a string joined from the
 * parts. They decide using StringUtils.isBlank checks on the parts and a length comparison against StringUtils.normalizeSpace of the
 * joined parts. Equality and hashing use first, last and middle names only; the display name plays
 * no part.
 */
package com.sonyericsson.zwooshi.android.app.backend.api.contact;

import org.apache.commons.lang3.StringUtils;

public final class ContactName
{
    // TODO: Add Honorific Prefix and Nickname?
    private final String firstName;
    private final String lastName;
    private final String middleName;
    private final String displayName;

    public ContactName(final String pDisplayName)
    {
        firstName = "";
        lastName = "";
        middleName = "";

        displayName = pDisplayName != null ? pDisplayName.trim() : "";
    }

    public ContactName(final String pFirstName, final String pLastName, final String pMiddleName,
            final String pDisplayName)
    {
        // Null parts are stored as empty strings, so every field is non-null after construction.
        firstName = pFirstName != null ? pFirstName.trim() : "";
        lastName = pLastName != null ? pLastName.trim() : "";
        middleName = pMiddleName != null ? pMiddleName.trim() : "";

        displayName = pDisplayName != null ? pDisplayName.trim() : "";
    }

    public final String getFullName()
    {
        String aReturn;

        boolean aUseDisplay = false;

        // Only the lengths are compared, not the characters: a joined form of 8 characters matches
        // any 8-character display name.
        aUseDisplay = StringUtils.normalizeSpace(
                firstName + " " + middleName + " " + lastName).length() == displayName.length();

        // When all three parts pass StringUtils.isBlank, the display name is returned, whatever the length
        // comparison said.
        if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName) && StringUtils.isBlank(middleName))
        {
            aReturn = displayName;
        }
        else
        {
            aReturn = aUseDisplay ? StringUtils.normalizeSpace(firstName + " " + middleName + " " + lastName) :
                    displayName;
        }

        return aReturn;
    }

    public final String getShortName()
    {
        String aReturn;

        final String aDisplayName = StringUtils.normalizeSpace(displayName);

        boolean aUseDisplay = false;

        aUseDisplay = StringUtils.normalizeSpace(
                firstName + " " + middleName + " " + lastName).length() == aDisplayName.length();

        // True when at least two of the three parts pass StringUtils.isBlank; the display name is then returned.
        final boolean aHasAtMostOnePart = (StringUtils.isBlank(firstName) && StringUtils.isBlank(middleName))
                || (StringUtils.isBlank(middleName) && StringUtils.isBlank(lastName))
                || StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName);

        if (aHasAtMostOnePart)
        {
            aReturn = displayName;
        }
        else if (StringUtils.isBlank(middleName) && aUseDisplay)
        {
            // Reached only when the middle name passes StringUtils.isBlank and fewer than two parts do, so first
            // and last both fail it. With first "Ann" and last "Lee" this gives "Ann L".
            aReturn = firstName + " " + lastName.substring(0, 1);
        }
        else
        {
            aReturn = displayName;
        }

        return aReturn;
    }

    public final String getFirstName()
    {
        return firstName;
    }

    public final String getLastName()
    {
        return lastName;
    }

    public final String getMiddleName()
    {
        return middleName;
    }

    /**
     * @return the display name, trimmed; never null
     */
    public final String getDisplayName()
    {
        return displayName;
    }

    @Override
    public final boolean equals(final Object pObject)
    {
        // A first or last name mismatch returns at once. A middle name mismatch is recorded in
        // aResult instead, with the same outcome.
        boolean aResult = true;

        if (this == pObject)
        {
            aResult = true;
        }
        else if (pObject == null || getClass() != pObject.getClass())
        {
            aResult = false;
        }
        else
        {
            final ContactName aOther = (ContactName) pObject;

            if (firstName == null)
            {
                if (aOther.firstName != null)
                {
                    return false;
                }
            }
            else if (!firstName.equals(aOther.firstName))
            {
                return false;
            }

            if (lastName == null)
            {
                if (aOther.lastName != null)
                {
                    return false;
                }
            }
            else if (!lastName.equals(aOther.lastName))
            {
                return false;
            }

            if (middleName == null)
            {
                if (aOther.middleName != null)
                {
                    aResult = false;
                }
            }
            else if (!middleName.equals(aOther.middleName))
            {
                aResult = false;
            }
        }

        return aResult;
    }

    @Override
    public final int hashCode()
    {
        // Combines the same three fields that equals compares, using the usual 31 multiplier, so
        // equal objects hash alike.
        final int prime = 31;
        int result = 1;

        final int hashCode1 = firstName == null ? 0 : firstName.hashCode();
        result = prime * result + hashCode1;

        final int hashCode2 = lastName == null ? 0 : lastName.hashCode();
        result = prime * result + hashCode2;

        final int hashCode3 = middleName == null ? 0 : middleName.hashCode();
        result = prime * result + hashCode3;

        return result;
    }

    @Override
    public final String toString()
    {
        return "ContactName [mFirstName=" + firstName + ", mLastName=" + lastName
                + ", mMiddleName=" + middleName + "]";
    }

}
