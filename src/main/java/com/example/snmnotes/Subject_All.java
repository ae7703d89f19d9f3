package com.example.snmnotes;

/**
 * Lists the subjects of the web service, on the screen that lists the sections.
 */
public class Subject_All extends Section_All {
    {
        page = "admin_subject.php";
        key = "subject";
        label = "Subject";
        addPage = Add_Subject.class;
        layout = R.layout.subject__all;
        addLink = R.id.add_subject_link;
    }
}
