// Stand-in for the IM kit's contact table (com.yuntongxun.kitsdk.db.ContactSqlManager): contacts are kept
// in memory for the life of the process; not the maker's code.
package com.yuntongxun.kitsdk.db;

import com.yuntongxun.kitsdk.ui.group.model.ECContacts;

import java.util.HashMap;

public class ContactSqlManager {
    private static final HashMap<String, ECContacts> contacts = new HashMap<String, ECContacts>();

    public static boolean hasContact(String contactid) {
        return contacts.containsKey(contactid);
    }

    /**
     * Inserts or replaces the contact under its id.
     *
     * @return the number of contacts stored, or -1 when the contact has no id
     */
    public static long insertContact(ECContacts contact) {
        if (contact.getContactid() == null) {
            return -1;
        }
        contacts.put(contact.getContactid(), contact);
        return contacts.size();
    }

    public static ECContacts getContact(String contactid) {
        return contacts.get(contactid);
    }
}
