/*
 * Serves the Java class data source type by calling a named method on a bean resolved from the
 * class name in the data option. process resolves the bean through beanCache, resolves the method
 * through methodCache, builds the argument array from params and the user, then invokes it
 * reflectively. Both caches are ConcurrentHashMaps filled under double-checked locking and shared
 * across all callers. Argument values come first from the IJavaServiceParameter converters, which
 * afterPropertiesSet collects from the Spring context, and otherwise from fixed type and name
 * rules. Subclasses replace supports or invokeBeanMethod to reuse the lookup for other source
 * types.
 */
package com.brasanor.titan.framework.data.engine.processor;

import com.solmenia.common.exception.BusException;
import com.solmenia.html.view.data.DataOption;
import com.brasanor.framework.support.IUser;
import com.brasanor.titan.framework.data.engine.IDataServiceProcessor;
import com.brasanor.titan.framework.data.engine.IJavaServiceParameter;
import com.brasanor.titan.framework.data.engine.support.DataServiceException;
import com.brasanor.titan.framework.data.engine.support.DataServiceType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.ReflectionUtils;

/**
 * Java类数据源
 * <p>
 * 通过反射调用spring容器中（或反射创建的）Bean的指定方法获取数据。<br>
 */
@Component
public class JavaServiceProcessor implements IDataServiceProcessor, ApplicationContextAware, InitializingBean {
    private Logger logger = LogManager.getLogger(this.getClass());
    private ApplicationContext context;
    /**
     * Converters are tried in insertion order for each parameter; the first whose supports accepts
     * the type and name supplies the value.
     */
    private Set<IJavaServiceParameter> parameterConverters = new LinkedHashSet<IJavaServiceParameter>();

    /**
     * Bean实例缓存<br>
     * <p>
     * key:类的全路径<br>
     * value:Bean的实例<br>
     * <p>
     * 配置加载的优先级：<br>
     * 1.按类型查找spring中的Bean实例；<br>
     * 2.再按Bean的名称查找，默认是类名首字符转为小写，例如：全路径为：com.brasanor.JavaService，
     * 则spring的bean的名称默认为：javaService; <br>
     * 3.如果spring容器中找不到，则利用反射创建一个实例<br>
     */
    private Map<String, Object> beanCache = new ConcurrentHashMap<>();

    /**
     * 持有的Bean的方法的缓存<br>
     * <p>
     * key:className.methodName, 方法的名称;className为全路径,如：com.brasanor.JavaService<br>
     * value:Method对象<br>
     * <p>
     **/
    private Map<String, Method> methodCache = new ConcurrentHashMap<>();

    @Override
    public boolean supports(String type) {
        return StringUtils.equalsIgnoreCase(type, DataServiceType.JavaClass.getValue());
    }

    @Override
    public Object process(DataOption dataOption, Map<String, Object> params, IUser user) {
        String className = dataOption.getJclass();
        String methodName = dataOption.getJmethod();
        Assert.notNull(className);
        Assert.notNull(methodName);
        // A null bean means the class was found neither by type, nor by bean name, nor could it be
        // created by reflection.
        Object bean = lookupBeanObject(className);
        if (bean == null) {
            throw new DataServiceException("找不到可调用的Java对象实例:" + className);
        }
        try {
            return invokeBeanMethod(bean, methodName, params, user);
        } catch (BusException e) {
            throw e;
        } catch (Exception e) {
            throw new DataServiceException(e);
        }
    }

    /**
     * 执行Bean的指定的方法，该方法会根据参数约定动态赋值
     *
     * @param beanObject 需要调用的方法的Bean的实例
     * @param methodName 需要调用的方法名称
     * @param params     调用方法的传递的参数
     * @param user       调用者相关信息
     * @return 方法的返回值，这里不额外转换返回的数据
     */
    protected Object invokeBeanMethod(Object beanObject, String methodName, Map<String, Object> params, IUser user) {
        Method method = lookupBeanMethod(beanObject, methodName);
        if (method == null) {
            throw new DataServiceException("找不到可调用的Java目标方法:" + beanObject.getClass() + "." + methodName);
        }
        // ReflectionUtils.invokeMethod surfaces exceptions from the target as unchecked
        // exceptions, so process can catch and wrap them.
        return ReflectionUtils.invokeMethod(method, beanObject, parseMethodParameters(method, params, user));
    }

    /**
     * 根据类名到spring中查找类的实例对象
     *
     * @param className 类的全路径
     * @return 返回查找的类中实例对象
     */
    protected Object lookupBeanObject(String className) {
        Class<?> beanClz = null;
        // The fast path reads without locking; the second read inside the synchronized block stops
        // two threads from both resolving and caching the same class.
        Object bean = beanCache.get(className);
        if (bean != null) {
            return bean;
        }
        synchronized (beanCache) {
            bean = beanCache.get(className);
            if (bean == null) {
                try {
                    beanClz = ClassUtils.getClass(className);
                } catch (ClassNotFoundException e) {
                    // A missing class is only logged; the name lookup in step 2 still runs, since
                    // it needs only the class name string.
                    logger.error(e.getMessage(), e);
                }
                //1.按类型查找spring中的Bean
                if (beanClz != null) {
                    try {
                        // Spring throws NoSuchBeanDefinitionException when no bean matches, and
                        // its subclass NoUniqueBeanDefinitionException when several do, so both
                        // cases fall through to the name lookup.
                        bean = context.getBean(beanClz);
                    } catch (NoSuchBeanDefinitionException e) {
                        bean = null;
                    }
                }
                //2.再按Bean的名称查找，默认是类名首字符转为小写
                if (bean == null) {
                    // getShortClassName drops the package and turns a nested-class dollar sign
                    // into a dot, e.g. Outer$Inner becomes outer.Inner.
                    String beanName = StringUtils.uncapitalize(ClassUtils.getShortClassName(className));
                    try {
                        bean = context.getBean(beanName);
                    } catch (NoSuchBeanDefinitionException e) {
                        bean = null;
                    }
                }
                //3.如果spring容器中找不到，则利用反射创建一个实例
                if (bean == null && beanClz != null) {
                    try {
                        // This needs an accessible no-argument constructor; on failure the error
                        // is logged and bean stays null, so process reports that no instance was
                        // found.
                        bean = beanClz.newInstance();
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
                // Only found instances are cached, so an unresolved class is looked up again on
                // each call, and a cached instance is shared by all later calls.
                if (bean != null) {
                    beanCache.put(className, bean);
                }
            }
        }
        return bean;
    }

    /**
     * 在类及其父类中按照方法名称查找可调用的方法
     *
     * @param beanObject Bean实例对象
     * @param methodName 方法名称,不是全路径名, 方法缓存中的key由类名+方法名组成
     * @return 返回查找到方法的java.lang.reflect.Method对象
     */
    protected Method lookupBeanMethod(Object beanObject, String methodName) {
        // A class whose name contains $$Enhancer is replaced by its superclass, so methods are
        // searched on the real class and cached under its name.
        Class<?> cls = beanObject.getClass();//cglib代理的子类需要取其父类
        String clsName = cls.getName();
        if (StringUtils.contains(clsName, "$$Enhancer")) {
            cls = cls.getSuperclass();
            clsName = cls.getName();
        }
        // The key is class name plus method name, e.g. com.brasanor.JavaService.query, with the
        // same double-checked locking as lookupBeanObject.
        Method method = methodCache.get(clsName + "." + methodName);
        if (method == null) {
            synchronized (methodCache) {
                method = methodCache.get(clsName + "." + methodName);
                if (method == null) {
                    //约定方法以Map<String, Object> params, IUser user的顺序
                    method = ReflectionUtils.findMethod(cls, methodName, Map.class, IUser.class);
                    if (method == null) {
                        //参数顺序可调换为IUser user, Map<String, Object> params
                        method = ReflectionUtils.findMethod(cls, methodName, IUser.class, Map.class);
                        if (method == null) {
                            //否则取第一个同名的公共方法
                            for (Method m : cls.getMethods()) {
                                if (m.getName().equals(methodName)) {
                                    method = m;
                                    break;
                                }
                            }
                        }
                    }
                    // A missing method is not cached; invokeBeanMethod turns the null into a
                    // DataServiceException.
                    if (method != null) {
                        methodCache.put(clsName + "." + methodName, method);
                    }
                }
            }
        }
        return method;
    }

    /**
     * 按照参数约定解析Method需要使用的参数值
     *
     * @param method 可调用的方法的Method对象
     * @param params 方法的调用参数值Map
     * @param user   调用者相关信息
     * @return 返回Method需要当参数值列表
     */
    protected Object[] parseMethodParameters(Method method, Map<String, Object> params, IUser user) {
        Assert.notNull(method);
        List<Object> paramList = new ArrayList<>();
        // Names come from the class file's local variable table; without it paramNames is null,
        // converters get a null name, and parameters other than IUser and Map receive null.
        LocalVariableTableParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();
        String[] paramNames = discoverer.getParameterNames(method);
        Class<?>[] paramTypes = method.getParameterTypes();
        for (int i = 0; i < paramTypes.length; i++) {
            Class<?> paramClz = paramTypes[i];
            String paramName = paramNames != null ? paramNames[i] : null;
            boolean isMatched = false;
            for (IJavaServiceParameter parameter : parameterConverters) {
                if (parameter.supports(paramClz, paramName)) {
                    paramList.add(parameter.transform(paramName, params, user));
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched) {
                // Fallback by type: an IUser parameter gets the caller, any Map gets the whole
                // params map, anything else gets the params entry with the same name, e.g. a
                // parameter id receives params.get("id") uncast, so a mismatched type fails at
                // invoke.
                if (IUser.class.isAssignableFrom(paramClz)) {
                    paramList.add(user);
                } else if (Map.class.isAssignableFrom(paramClz)) {
                    paramList.add(params);
                } else {
                    paramList.add(paramName != null ? params.get(paramName) : null);
                }
            }
        }
        return paramList.toArray(new Object[paramList.size()]);
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Used by lookupBeanObject for bean lookups and by afterPropertiesSet to collect
        // converters.
        this.context = context;
    }

    /**
     * 注入方法参数的转换器服务类
     *
     * @param parameterConverters 类型为IJavaServiceParameter的转换器集合
     */
    public void setParameterConverters(Set<IJavaServiceParameter> parameterConverters) {
        // Replaces the default set; when called before afterPropertiesSet, converter beans from
        // the context are appended after the given ones, which keep priority.
        this.parameterConverters = parameterConverters;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls setApplicationContext before this, so context is set; the default
        // LinkedHashSet keeps earlier entries first and ignores duplicates.
        Map<String, IJavaServiceParameter> convertersMap = context.getBeansOfType(IJavaServiceParameter.class);
        parameterConverters.addAll(convertersMap.values());//添加Spring注入的Java服务参数转换的Bean实例
    }
}
