// Stand-in for the platform that loads this plug-in: it scans com.valdador, gives the plug-in its
// Hibernate SessionFactory (H2 in memory), a transaction manager and its Plugin object, and serves
// the configuration form schema over HTTP.
package com.valdador;

import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.graphicschema.ConfigurationFileGraphicSchemaProvider;

import java.io.IOException;
import java.io.InputStream;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication(exclude = HibernateJpaAutoConfiguration.class)
@RestController
public class HostApplication {

    @Autowired
    private ConfigurationFileGraphicSchemaProvider schemaProvider;

    public static void main(String[] args) {
        SpringApplication.run(HostApplication.class, args);
    }

    @Bean
    public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
        LocalSessionFactoryBean sessionFactory = new LocalSessionFactoryBean();
        sessionFactory.setDataSource(dataSource);
        sessionFactory.setPackagesToScan("com.valdador");
        sessionFactory.getHibernateProperties().setProperty("hibernate.hbm2ddl.auto", "create-drop");
        return sessionFactory;
    }

    @Bean
    public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
        return new HibernateTransactionManager(sessionFactory);
    }

    @Bean
    public Plugin plugin() {
        return () -> "scim";
    }

    @GetMapping("/configuration/schema")
    public ResponseEntity<byte[]> schema(@RequestParam(required = false) String file) throws IOException {
        try (InputStream schema = file == null ? schemaProvider.readSchema() : schemaProvider.readSchemaForFile(file)) {
            if (schema == null) {
                return ResponseEntity.notFound().build();
            }
            return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(schema.readAllBytes());
        }
    }

}
