/*
 * Moves project data between the app's stored model objects and files. importGroupAddresses reads
 * semicolon-separated lines into GroupAddressImport records tied to a given project, while
 * importProject parses one JSON document and rebuilds projects with their rooms, devices, group
 * addresses, scenarios and floor plans. exportProject walks the same hierarchy from Project.getAll
 * and writes it under the same keys that importProject reads, so an exported file can be imported
 * again. On import each parent is saved before its children, and scenario and floor plan items are
 * linked to group addresses by looking up their address string, which only works because rooms and
 * their group addresses are imported first.
 */
package com.dallemex.android.knx.utils;

import android.content.Context;
import android.os.Environment;

import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.FloorPlan;
import com.dallemex.android.knx.model.FloorPlanItem;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.GroupAddressImport;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;
import com.dallemex.android.knx.model.Scenario;
import com.dallemex.android.knx.model.ScenarioItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectUtils {
    /**
     * Import CSV group addresses into GroupAddressImport list.
     */
    public static void importGroupAddresses(Context ctx, String filePath, Project project) throws Exception {
        // The analytics event is sent before the file is opened, so it is recorded even when the
        // path cannot be read.
        AnalyticsUtils.getTracker().trackEvent("project", "importGroupAddresses", "", 0);

        File gaFile = new File(filePath);
        FileInputStream is = new FileInputStream(gaFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
            // A line such as "Living light;1/2/3" gives name "Living light" and address "1/2/3"; a
            // trailing semicolon still gives two fields because split drops trailing empty
            // strings.
            String[] rowData = line.split(";");

            // Lines with one field (including empty lines) or with three or more fields, such as a
            // wider header row, are skipped without an error.
            if(rowData.length == 2) {
                String name = rowData[0];
                String adress = rowData[1];
                GroupAddressImport ga = new GroupAddressImport();
                ga.address = adress;
                ga.name = name;
                ga.project = project;
                // Each row is saved as soon as it is read instead of being collected first.
                ga.save();
            }
        }
        is.close();
    }
    
    /**
     * Import JSON File in to database.
     */
    public static void importProject(Context ctx, String filePath) throws Exception {
        AnalyticsUtils.getTracker().trackEvent("project", "import", "", 0);

        File jsonFile = new File(filePath);
        FileInputStream is = new FileInputStream(jsonFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // Lines are appended without their line breaks; in valid JSON a line break can only be
        // whitespace between tokens, so the parsed result is the same, and the whole file is held
        // in memory before parsing.
        StringBuffer jsonString = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            jsonString.append(line);
        }
        is.close();
        
        // A malformed file throws here before any object is saved, whereas a missing required key
        // further down throws after the save calls for earlier objects have already run.
        JSONObject json = new JSONObject(jsonString.toString());
        
        // "projects" is required; every entry becomes a new Project and nothing is matched against
        // projects already stored.
        JSONArray jsonProjects = json.getJSONArray("projects");
        for(int i = 0; i < jsonProjects.length() ; i++) {
            JSONObject jsonProject = (JSONObject) jsonProjects.get(i);
            
            Project newProject = new Project();
            newProject.name = jsonProject.getString("name");
            // Both address pairs are required and read as strings, so getString throws if any of
            // the four keys is missing.
            newProject.ipInternal = jsonProject.getString("ip_intern");
            newProject.portInternal = jsonProject.getString("port_intern");
            newProject.ipExternal = jsonProject.getString("ip_extern");
            newProject.portExternal = jsonProject.getString("port_extern");
            // Files without "tunnelMode" get tunnel mode on, and "ip_phone" is optional, leaving
            // phoneIP untouched when absent.
            if(jsonProject.has("tunnelMode")) {
                newProject.tunnelMode = jsonProject.getBoolean("tunnelMode");
            }
            else{
                newProject.tunnelMode = true;
            }
            if(jsonProject.has("ip_phone")) {
                newProject.phoneIP = jsonProject.getString("ip_phone");
            }
            // The project must be saved before the rooms, devices, scenarios and floor plans that
            // reference it are created.
            newProject.save();
            
            // Unlike scenarios and floor plans, "rooms", each room's "devices" and each device's
            // "groupaddresses" are required, so an empty list has to be written as [] rather than
            // left out.
            JSONArray jsonRooms = jsonProject.getJSONArray("rooms");
            
            for(int j = 0; j < jsonRooms.length() ; j++) {
                JSONObject jsonRoom = jsonRooms.getJSONObject(j);
                
                Room newRoom = new Room();
                newRoom.name = jsonRoom.getString("name");
                newRoom.project = newProject;
                newRoom.save();    
                
                JSONArray jsonDevices = jsonRoom.getJSONArray("devices");
                
                for(int k = 0; k < jsonDevices.length() ; k++) {
                    JSONObject jsonDevice = jsonDevices.getJSONObject(k);
                    
                    Device newDevice = new Device();
                    newDevice.name = jsonDevice.getString("name");
                    newDevice.project = newProject;
                    newDevice.room = newRoom;
                    newDevice.save();
                    
                    JSONArray jsonGAs = jsonDevice.getJSONArray("groupaddresses");
                    
                    for(int l = 0; l < jsonGAs.length() ; l++) {
                        JSONObject jsonGA = jsonGAs.getJSONObject(l);
                        
                        GroupAddress newGA = new GroupAddress();
                        newGA.address = jsonGA.getString("address");
                        // Without "addressStatus" the status address falls back to the write
                        // address, so {"address":"1/2/3"} stores "1/2/3" for both.
                        if(jsonGA.has("addressStatus")) {
                            newGA.addressStatus = jsonGA.getString("addressStatus");
                        }
                        else{
                            newGA.addressStatus = jsonGA.getString("address");
                        }
                        // A missing "readStatus" defaults to true.
                        if(jsonGA.has("readStatus")) {
                            newGA.readStatus = jsonGA.getBoolean("readStatus");
                        }
                        else{
                            newGA.readStatus = true;
                        }
                        // The "typ" key is required and stored as dpt.
                        newGA.dpt = jsonGA.getString("typ");
                        newGA.device = newDevice;
                        // mainAddress, onHome and value are never exported, so every imported
                        // address starts with false, false and "0".
                        newGA.mainAddress = false;
                        newGA.onHome = false;
                        newGA.value = "0";
                        newGA.save();
                    }
                }
                
            }
            
            // Scenarios run after all rooms so that the group addresses they point to have already
            // been saved.
            if(jsonProject.has("scenarios")) {
                JSONArray jsonScenarios = jsonProject.getJSONArray("scenarios");
                for(int j = 0; j < jsonScenarios.length() ; j++) {
                    JSONObject jsonScenario = jsonScenarios.getJSONObject(j);
                    
                    Scenario newScenario = new Scenario();
                    newScenario.project = newProject;
                    newScenario.name = jsonScenario.getString("name");
                    newScenario.save();
                    
                    JSONArray jsonItems = jsonScenario.getJSONArray("items");
                    
                    for(int l = 0; l < jsonItems.length() ; l++) {
                        JSONObject jsonItem = jsonItems.getJSONObject(l);
                        
                        ScenarioItem newItem = new ScenarioItem();
                        newItem.scenario = newScenario;
                        newItem.value = jsonItem.getString("value");
                        
                        // Items name their group address only by its address string and are
                        // resolved through GroupAddress.getByAddressNotStatus.
                        GroupAddress address = GroupAddress.getByAddressNotStatus(ctx, jsonItem.getString("address"));
                        
                        // When the lookup returns null the item is dropped without an error, while
                        // its scenario stays saved.
                        if(address!=null){
                            newItem.groupAddress = address;
                            newItem.save();
                        }
                        
                    }
                }
            }
            
            if(jsonProject.has("floorplans")) {
                JSONArray jsonFloorplans = jsonProject.getJSONArray("floorplans");
                for(int j = 0; j < jsonFloorplans.length() ; j++) {
                    JSONObject jsonFloorplan = jsonFloorplans.getJSONObject(j);
                    
                    FloorPlan newFloorplan = new FloorPlan();
                    newFloorplan.project = newProject;
                    newFloorplan.name = jsonFloorplan.getString("name");
                    newFloorplan.path = jsonFloorplan.getString("path");
                    newFloorplan.save();
                    
                    JSONArray jsonItems = jsonFloorplan.getJSONArray("items");
                    
                    for(int l = 0; l < jsonItems.length() ; l++) {
                        JSONObject jsonItem = jsonItems.getJSONObject(l);
                        
                        FloorPlanItem newItem = new FloorPlanItem();
                        newItem.floorplan = newFloorplan;
                        // posX and posY are required and read as integers.
                        newItem.posX = jsonItem.getInt("posX");
                        newItem.posY = jsonItem.getInt("posY");
                        
                        GroupAddress address = GroupAddress.getByAddressNotStatus(ctx, jsonItem.getString("address"));
                             
                        // As with scenario items, an unresolved address drops only the item, not
                        // the floor plan.
                        if(address!=null){
                            newItem.groupAddress = address;
                            newItem.save();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Export database to JSON file
     */
    public static void exportProject(Context ctx) throws Exception {
        // The analytics event is sent before the database is read.
        AnalyticsUtils.getTracker().trackEvent("project", "export", "", 0);

        JSONObject json = new JSONObject();
        
        JSONArray jsonProjects = new JSONArray();
        
        // Every stored project is written into one JSON document, each with its full hierarchy
        // nested under the keys importProject expects.
        List<Project> projects = Project.getAll(ctx);
        for(Project project:projects) {
            JSONObject jsonProject = new JSONObject();
            jsonProject.put("name", project.name);
            jsonProject.put("ip_intern", project.ipInternal);
            jsonProject.put("port_intern", project.portInternal);
            jsonProject.put("ip_extern", project.ipExternal);
            jsonProject.put("port_extern", project.portExternal);
            jsonProject.put("tunnelMode", project.tunnelMode);
            // org.json's put removes the key when the value is null, so a project without phoneIP
            // simply has no "ip_phone", which importProject accepts.
            jsonProject.put("ip_phone", project.phoneIP);
            
            JSONArray jsonRooms = new JSONArray();
            List<Room> rooms = project.rooms();
            for(Room room:rooms) {
                JSONObject jsonRoom = new JSONObject();
                jsonRoom.put("name", room.name);
                
                JSONArray jsonDevices = new JSONArray();
                
                List<Device> devices = room.devices();
                for(Device device:devices) {
                    JSONObject jsonDevice = new JSONObject();
                    jsonDevice.put("name", device.name);
                    
                    JSONArray jsonGAs = new JSONArray();
                    
                    List<GroupAddress> groupAddresses = device.groupAddresses();
                    for(GroupAddress groupAddress:groupAddresses) {
                        JSONObject jsonGA = new JSONObject();
                        jsonGA.put("address", groupAddress.address);
                        // Only these four fields are written; mainAddress, onHome and value are
                        // left out and get fixed defaults on import.
                        jsonGA.put("addressStatus", groupAddress.addressStatus);
                        jsonGA.put("typ", groupAddress.dpt);
                        jsonGA.put("readStatus", groupAddress.readStatus);
                        jsonGAs.put(jsonGA);
                    }
                    
                    jsonDevice.put("groupaddresses", jsonGAs);
                    
                    jsonDevices.put(jsonDevice);
                }
                
                jsonRoom.put("devices", jsonDevices);
                jsonRooms.put(jsonRoom);
            }
            jsonProject.put("rooms", jsonRooms);
            
            JSONArray jsonScenarios = new JSONArray();
            List<Scenario> scenarios = project.scenarios();
            for(Scenario scenario:scenarios) {
                JSONObject jsonScenario = new JSONObject();
                jsonScenario.put("name", scenario.name);
                
                JSONArray jsonItems = new JSONArray();
                List<ScenarioItem> scenarioItems = scenario.scenarioItems();
                for(ScenarioItem scenarioItem:scenarioItems) {
                    JSONObject jsonItem = new JSONObject();
                    
                    // Items without a group address are not written, so an exported scenario can
                    // list fewer items than are stored.
                    if(scenarioItem!=null && scenarioItem.groupAddress!=null){
                        jsonItem.put("address", scenarioItem.groupAddress.address);
                        jsonItem.put("value", scenarioItem.value);
                        jsonItems.put(jsonItem);
                    }
                }
                jsonScenario.put("items", jsonItems);
                jsonScenarios.put(jsonScenario);
            }
            jsonProject.put("scenarios", jsonScenarios);
            
            JSONArray jsonFloorPlans = new JSONArray();
            List<FloorPlan> floorplans = project.floorplans();
            for(FloorPlan floorPlan:floorplans) {
                JSONObject jsonFloorplan = new JSONObject();
                jsonFloorplan.put("name", floorPlan.name);
                jsonFloorplan.put("path", floorPlan.path);
                
                JSONArray jsonItems = new JSONArray();
                List<FloorPlanItem> floorplanItems = floorPlan.floorplanItems();
                for(FloorPlanItem floorPlanItem:floorplanItems) {
                    JSONObject jsonItem = new JSONObject();
                    // Positions are put before the check, but the object reaches the array only
                    // when the item has a group address with a non-null address string.
                    jsonItem.put("posX", floorPlanItem.posX);
                    jsonItem.put("posY", floorPlanItem.posY);
                    
                    if(floorPlanItem!=null && floorPlanItem.groupAddress!=null && floorPlanItem.groupAddress.address!=null){
                        jsonItem.put("address", floorPlanItem.groupAddress.address);
                        jsonItems.put(jsonItem);
                    }
                }
                jsonFloorplan.put("items", jsonItems);
                jsonFloorPlans.put(jsonFloorplan);
            }
            jsonProject.put("floorplans", jsonFloorPlans);
            
            jsonProjects.put(jsonProject);
        }
        // With a non-null array putOpt behaves like put.
        json.putOpt("projects", jsonProjects);
        
        // The output is indented by four spaces per level.
        String jsonStr = json.toString(4);
        
        File sdCard = Environment.getExternalStorageDirectory();
        // The directory sits at the root of external storage; mkdirs does nothing when it already
        // exists.
        File dir = new File (sdCard.getAbsolutePath() + "/KNXController");
        dir.mkdirs();
        File file = new File(dir, "KNXController.json");
        // FileOutputStream truncates an existing file, so each export replaces the previous one.
        FileOutputStream f = new FileOutputStream(file);

        // The finally block closes the stream even when the write throws.
        try {
            f.write(jsonStr.getBytes());
        } finally {
            f.close();
        }
    }
}
