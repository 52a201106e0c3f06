/*
 * For each child pathed bean factory it handles, builds an ObjectName string from the configured
 * basename plus one levelN=name pair per factory on the path below the outermost one. It registers
 * a ListableBeanFactoryDynamicMBean definition under that string as its bean name, creates the
 * bean and exports it through the given MBeanExporter. Because the bean name is the ObjectName
 * text, JMXHelper can later read it back as the prefix for other beans in that factory.
 */
package com.renrotia.boxspring.jmx;

import com.renrotia.boxspring.path.ChildPathedBeanFactoryPostProcessor;
import com.renrotia.boxspring.path.PathedBeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.PriorityOrdered;
import org.springframework.jmx.export.MBeanExporter;

public class PathedDynamicMBeanPostProcessor extends ChildPathedBeanFactoryPostProcessor implements PriorityOrdered {
    private static final Log LOG = LogFactory.getLog(PathedDynamicMBeanPostProcessor.class);
    private static final char MBEAN_NAME_REPLACEMENT = '_';
    // characters in factory names that are replaced before they become part of an ObjectName
    private static final List<Character> MBEAN_NAME_REPLACEMENTS = Arrays.asList(':');

    private MBeanExporter exporter;
    private String basename;

    public PathedDynamicMBeanPostProcessor(MBeanExporter exporter, String basename) {
        this.exporter = exporter;
        this.basename = basename;
    }

    /**
     * ':' separates the domain from the keys in an ObjectName, so any ':' in a factory name
     * becomes '_', turning a:b into a_b.
     */
    private static String cleanFactoryName(String factoryName) {
        for (Character character : MBEAN_NAME_REPLACEMENTS) {
            factoryName = factoryName.replace(character, MBEAN_NAME_REPLACEMENT);
        }
        return factoryName;
    }

    /**
     * Recurses to the outermost factory first, so names are listed outermost to innermost: a
     * factory b inside a inside the root gives [a, b].
     */
    private static List<String> generatePathComponents(PathedBeanFactory beanFactory) {
        if (beanFactory.getContainingBeanFactory() != null) {
            List<String> list = generatePathComponents(beanFactory.getContainingBeanFactory());
            String factoryName = beanFactory.getBeanName();
            factoryName = cleanFactoryName(factoryName);
            list.add(factoryName);

            return list;
        } else {
            // the outermost factory contributes no path component
            return new ArrayList<String>();
        }
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    protected Object postProcessChildBeanFactory(PathedBeanFactory beanFactory, String beanName) {
        List<String> fullPath = generatePathComponents(beanFactory);
        LOG.debug("fullPath = " + fullPath);

        // With basename d:type=f and path [a, b], the loop yields d:type=f,level1=a,level2=b.
        StringBuffer mBeanBuffer = new StringBuffer(basename);
        for (int i = 0; i < fullPath.size(); i++) {
            mBeanBuffer.append(",level").append(i + 1).append("=").append(fullPath.get(i));
        }
        String mBeanName = mBeanBuffer.toString();
        LOG.debug("produced name = " + mBeanName);

        // inject a ListableBeanFactoryDynamicMBean to this factory with "mBeanName"
        RootBeanDefinition beanDef = new RootBeanDefinition(ListableBeanFactoryDynamicMBean.class);
        beanFactory.registerBeanDefinition(mBeanName, beanDef);

        try {
            // getBean creates the MBean, which receives this factory through BeanFactoryAware
            // before it is exported.
            exporter.registerManagedResource(beanFactory.getBean(mBeanName), new ObjectName(mBeanName));
        } catch (MalformedObjectNameException e) {
            LOG.warn("Unable to construct object name for bean named " + beanName, e);
        }

        return beanFactory;
    }
}
