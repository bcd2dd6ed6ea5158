/*
 * Holds one ProductTemplate in a package-visible field set at construction.
 */
package com.dalnezo.makefont.product;

import com.dalnezo.makefont.commbean.ProductTemplate;

class TemplateWrapper {

    ProductTemplate template;

    TemplateWrapper(ProductTemplate template) {
        this.template = template;
    }
}
