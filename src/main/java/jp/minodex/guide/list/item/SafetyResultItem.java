package jp.minodex.guide.list.item;

import jp.minodex.core.json.google.component.Person;

/**
 * Holds one person for a row of the safety search result list.
 */
public class SafetyResultItem {
    /**
     * Null until setPerson is called.
     */
    private Person person;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
