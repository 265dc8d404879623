/*
 * Reads the base address from system property clinic.server, else the default; Login appends
 * "login".
 */
package com.telteza.doctorapp.service;

public interface mServiceURL {
    String ServerAddress = System.getProperty("clinic.server", "https://www.clinicserver.example/donor/public/");
    String Login=ServerAddress+"login";

}
