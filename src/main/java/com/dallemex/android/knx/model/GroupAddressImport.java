package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Model class representing the imported group addresses in the local database. The mapping between class and database table is done via annotations.
 */
@Table(name = "GroupAddressImport")
public class GroupAddressImport extends Model {

    @Column(name = "Address")
    public String address;

    @Column(name = "Dpt")
    public String dpt;

    @Column(name = "Name")
    public String name;

    @Column(name = "Typ")
    public String typ;

    @Column(name = "Project")
    public Project project;

    /**
     * Deletes just this import row; no related rows are touched.
     */
    public static void delete(Context context, long id) {
        delete(GroupAddressImport.class, id);

    }

    /**
     * Imports are read through the project's relation on the Project column.
     */
    public static List<GroupAddressImport> getAll(Context context, Project project) {
        return project.groupaddressimport();
    }
}
