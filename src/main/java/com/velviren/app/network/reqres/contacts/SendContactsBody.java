/*
 * Gathers device contacts into one body object. addContacts walks a list of RxContact and appends
 * one ContactRequest per contact, in list order, to a single shared list that getContacts returns.
 * Repeated calls keep appending, so a contact passed twice appears twice.
 */
package com.velviren.app.network.reqres.contacts;

import com.velviren.app.rxcontacts.RxContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SendContactsBody {
    /**
     * Final fixes only the reference. The list starts empty and grows with each added contact, so
     * a body with no contacts added returns an empty list, not null.
     */
    final List<ContactRequest> contacts = new ArrayList<>();

    public List<ContactRequest> getContacts() {
        return contacts;
    }

    private class ContactRequest {
        String contactid, firstname, lastname, birthday;
        Set<String> phonenumbers;
        Set<String> emails;

        ContactRequest(String contactid, String firstname, String lastname, String birthday, Set<String> phonenumbers, Set<String> emails) {
            this.contactid = contactid;
            this.firstname = firstname;
            this.lastname = lastname;
            this.birthday = birthday;
            // Both sets are stored by reference, so later changes the caller makes to them also
            // show in this body.
            this.phonenumbers = phonenumbers;
            this.emails = emails;
        }
    }

    private void addContact(String contactid, String firstname, String lastname, String birthday, Set<String> phonenumbers, Set<String> emails) {
        contacts.add(new ContactRequest(contactid, firstname, lastname, birthday, phonenumbers, emails));
    }

    public void addContacts(List<RxContact> contacts) {
        for (RxContact contact : contacts) {
            addContact(contact.getContactId(), contact.getGivenName(), contact.getFamilyName(), contact.getBirthday(),
                    contact.getPhoneNumbers(), contact.getEmails());
        }
    }
}
